package zalrarix.comics.mangameow.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.flurry.android.FlurryAgent;

import zalrarix.comics.mangameow.entry.ChapterEntry;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

public class Util {

	private static final String APP_FOLDER = "MangaMeow";

	/**
	 * The app folder on external storage; books and cached data lie below it.
	 */
	public static File getCacheDir() {
		return new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
	}

	public static File getDataCacheDir() {
		return new File(getCacheDir(), "data");
	}

	/**
	 * A folder below the books folder; an empty name gives the books folder itself.
	 */
	public static File getBookCacheDir(String folder) {
		return new File(getCacheDir(), "books" + folder);
	}

	public static boolean isConnectionAvailable(Context context) {
		return NetworksUtils.isConnectedToInternet(context);
	}

	/**
	 * Decodes an image file, halving it until it holds at most maxPixels pixels unless fullSize.
	 */
	public static Bitmap decodeFile(File f, int maxPixels, boolean fullSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), bounds);
		int scale = 1;
		while (!fullSize && (long) (bounds.outWidth / scale) * (bounds.outHeight / scale) > maxPixels) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}

	public static List<ChapterEntry> reverseListChapters(List<ChapterEntry> chapters) {
		List<ChapterEntry> reversed = new ArrayList<ChapterEntry>(chapters);
		Collections.reverse(reversed);
		return reversed;
	}

	public static <T> List<T> reverstListManga(List<T> mangas) {
		List<T> reversed = new ArrayList<T>(mangas);
		Collections.reverse(reversed);
		return reversed;
	}

	public static List<ChapterEntry> orderListChaptersByNumber(List<ChapterEntry> chapters) {
		List<ChapterEntry> ordered = new ArrayList<ChapterEntry>(chapters);
		Collections.sort(ordered, new Comparator<ChapterEntry>() {
			@Override
			public int compare(ChapterEntry lhs, ChapterEntry rhs) {
				return lhs.number - rhs.number;
			}
		});
		return ordered;
	}

	/**
	 * How long ago a server date ("yyyy-MM-dd HH:mm:ss") was, in its largest unit, such as
	 * "3 days"; null when the date does not parse.
	 */
	public static String millisToLongDHMS(String date) {
		long millis;
		try {
			millis = System.currentTimeMillis()
					- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date).getTime();
		} catch (ParseException e) {
			return null;
		}
		long seconds = Math.max(0, millis / 1000);
		long[] sizes = { 86400, 3600, 60, 1 };
		String[] units = { "day", "hour", "minute", "second" };
		int i = 0;
		while (i < 3 && seconds < sizes[i]) {
			i++;
		}
		long count = seconds / sizes[i];
		return count + " " + units[i] + (count == 1 ? "" : "s");
	}

	public static void startFlurryAgent(Context context) {
		FlurryAgent.onStartSession(context);
	}

	public static void endFlurryAgent(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
