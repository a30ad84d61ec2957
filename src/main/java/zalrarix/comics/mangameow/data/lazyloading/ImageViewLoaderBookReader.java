package zalrarix.comics.mangameow.data.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.util.Util;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the pages of one chapter. A page is read from the chapter's book folder, under the file
 * name at the end of its URL; a missing page is first downloaded from the server into that folder.
 */
public class ImageViewLoaderBookReader {

	/**
	 * Size hint for Util.decodeFile, the same as the reader's: 200 * 1920 = 384000 pixels.
	 */
	private static final int PAGE_PIXELS = 200 * 1920;

	private final File folder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The URL each view shows last, so that an older load does not replace a newer page.
	 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageViewLoaderBookReader(Context context, String folderPath) {
		this.folder = new File(folderPath);
	}

	/**
	 * Shows the reading placeholder, then the page of url once it is read or downloaded. The
	 * placeholder stays when the page cannot be had.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		imageView.setImageResource(R.drawable.page_reading);
		ImageLoader.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (!url.equals(imageViews.get(imageView))) {
					return;
				}
				File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
				// A file that does not decode may still be written by the chapter cache, so the
				// page is then downloaded again.
				Bitmap page = file.exists() ? Util.decodeFile(file, PAGE_PIXELS, false) : null;
				if (page == null && ImageLoader.downloadToFile(url, file)) {
					page = Util.decodeFile(file, PAGE_PIXELS, false);
				}
				final Bitmap bitmap = page;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
