package zalrarix.comics.mangameow.data.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads cover images into ImageViews off the UI thread. A bitmap is looked up in memory, then in
 * the file cache (named by the URL's hash), and is otherwise downloaded into that cache.
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();
	/**
	 * Thumbnails are decoded down to at most this many pixels, such as 200 x 300.
	 */
	private static final int THUMBNAIL_PIXELS = 200 * 300;
	private static final int TIME_OUT_MILLIS = 10000;

	/**
	 * One pool of daemon threads serves every loader, so new loaders start no threads.
	 */
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Shared by every loader, sized to an eighth of the heap.
	 */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final File cacheDir;
	private final boolean isThumbnail;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The URL each view shows last. A finished load whose URL no longer matches is dropped, as the
	 * view was reused for another row.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * isThumbnail decodes images scaled down for list rows; otherwise they are decoded full size.
	 */
	public ImageLoader(Context context, boolean isThumbnail) {
		this.isThumbnail = isThumbnail;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = Util.getDataCacheDir();
		} else {
			cacheDir = context.getCacheDir();
		}
	}

	/**
	 * Shows the image of url in imageView: at once from memory, or the loading image until the
	 * load ends. A blank url or a failed load shows the no-thumbnail image.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		final String validUrl = CommonUtils.getValidatedURL(url);
		imageViews.put(imageView, String.valueOf(validUrl));
		if (validUrl == null) {
			imageView.setImageResource(R.drawable.catalog_no_thumb);
			return;
		}
		Bitmap bitmap = MEMORY_CACHE.get(validUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.catalog_loading_thumb);
		final ImageView view = imageView;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (!validUrl.equals(imageViews.get(view))) {
					return;
				}
				final Bitmap loaded = getBitmap(validUrl);
				if (loaded != null) {
					MEMORY_CACHE.put(validUrl, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!validUrl.equals(imageViews.get(view))) {
							return;
						}
						if (loaded != null) {
							view.setImageBitmap(loaded);
						} else {
							view.setImageResource(R.drawable.catalog_no_thumb);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists() && !downloadToFile(url, file)) {
			return null;
		}
		return Util.decodeFile(file, THUMBNAIL_PIXELS, !isThumbnail);
	}

	/**
	 * Writes the body of url to file through a temporary file, so that a reader never sees a half
	 * written image. Returns false when the download fails.
	 */
	static boolean downloadToFile(String url, File file) {
		File temp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT_MILLIS);
			conn.setReadTimeout(TIME_OUT_MILLIS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream input = conn.getInputStream();
			OutputStream output = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
			} finally {
				output.close();
				input.close();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			Log.e(TAG, "Error while downloading " + url, e);
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
