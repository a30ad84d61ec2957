package zalrarix.comics.mangameow.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.data.MangaRecentDAO;
import zalrarix.comics.mangameow.data.lazyloading.ImageViewLoaderBookReader;
import zalrarix.comics.mangameow.entry.ChapterEntry;
import zalrarix.comics.mangameow.entry.Pager;
import zalrarix.comics.mangameow.entry.RecentMangaDb;
import zalrarix.comics.mangameow.ui.imageview.MyViewPager;
import zalrarix.comics.mangameow.ui.imageview.TouchImageView;
import zalrarix.comics.mangameow.util.ApplicationParams;

import java.io.File;
import java.util.List;

/**
 * One reader page per item: a TouchImageView (R.id.img_reader) in a view tagged with its
 * position. The page standing for the next chapter (its URL is that chapter's first page) is read
 * from the next chapter's folder, every other page from this chapter's folder.
 */
public class ImageReaderViewPagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<Pager> pagers;
	private final ImageViewLoaderBookReader loader;
	private final ImageViewLoaderBookReader nextLoader;
	private final RecentMangaDb recentMangaDb;
	private final int chapterRecentId;
	private final boolean saveRecentPage;
	private final String nextChapterFirstPage;
	private int savedPosition = -1;

	/**
	 * saveRecentPage stores the page shown, with chapterRecentId, in the manga's recent entry, so
	 * that reading can continue there.
	 */
	public ImageReaderViewPagerAdapter(Context context, List<Pager> pagers, File cacheDir,
			File cacheDirNext, RecentMangaDb recentMangaDb, int chapterRecentId,
			boolean saveRecentPage) {
		this.context = context;
		this.pagers = pagers;
		this.loader = new ImageViewLoaderBookReader(context, cacheDir.getPath());
		this.nextLoader = new ImageViewLoaderBookReader(context, cacheDirNext.getPath());
		this.recentMangaDb = recentMangaDb;
		this.chapterRecentId = chapterRecentId;
		this.saveRecentPage = saveRecentPage;
		this.nextChapterFirstPage = getNextChapterFirstPage(chapterRecentId);
	}

	/**
	 * The first page URL of the chapter after the one with this id, or null for the last chapter.
	 */
	private static String getNextChapterFirstPage(int chapterId) {
		List<ChapterEntry> chapters = ApplicationParams.selectedManga.chapters;
		for (int i = 0; i < chapters.size() - 1; i++) {
			if (chapters.get(i).id == chapterId) {
				return chapters.get(i + 1).firstPage;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.reader_page_item, container, false);
		view.setTag(position);
		TouchImageView image = (TouchImageView) view.findViewById(R.id.img_reader);
		image.setOnImageZoomListener((MyViewPager) container);
		String url = pagers.get(position).url;
		if (url.equals(nextChapterFirstPage)) {
			nextLoader.DisplayImage(url, image);
		} else {
			loader.DisplayImage(url, image);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		((TouchImageView) view.findViewById(R.id.img_reader)).cleanBitmap();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (saveRecentPage && position != savedPosition) {
			savedPosition = position;
			recentMangaDb.setChapterRecentId(chapterRecentId);
			recentMangaDb.setPageRecentIndex(position);
			new MangaRecentDAO(context).updateRecentManga(recentMangaDb);
		}
	}
}
