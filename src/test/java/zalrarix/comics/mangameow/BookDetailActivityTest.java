/*
 * These tests drive the detail screen the way a user reaches it: start the catalog, click the row
 * with a given name, and build the BookDetailActivity from the intent that click starts. Helpers
 * read a page's fragment view out of the pager and seed reading-log rows before a screen opens.
 * The tests then check the summary fields, chapter order and read states, favorite toggling
 * against the limit, and the no-pages case. Later tests edit ApplicationParams.selectedCatalog or
 * selectedManga, left set by an earlier open, to reach edge cases before opening the screen again.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.activity.PurchaseActivity;
import zalrarix.comics.mangameow.activity.ReaderViewPagerActivity;
import zalrarix.comics.mangameow.data.BookFavoriteDAO;
import zalrarix.comics.mangameow.data.ReadingLogDAO;
import zalrarix.comics.mangameow.entry.BookFavoriteDb;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.ReadingLogDb;
import zalrarix.comics.mangameow.util.ApplicationParams;

public class BookDetailActivityTest extends AppTestBase {

	/** Starts the catalog, clicks the row named name and opens the detail it asks for. */
	static BookDetailActivity openFromCatalog(String name) {
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		waitUntil(() -> catalog.findViewById(R.id.listCatalogAll) != null
				&& ((ListView) catalog.findViewById(R.id.listCatalogAll)).getAdapter() != null);
		ListView all = (ListView) catalog.findViewById(R.id.listCatalogAll);
		int row = 0;
		while (!name.equals(((CatalogEntry) all.getAdapter().getItem(row)).name)) {
			row++;
		}
		// The view is null and the id equals the position; the catalog's item listener starts the
		// detail activity, and getNextStartedActivity takes that intent off the shadow's queue.
		all.performItemClick(null, row, row);
		Intent intent = shadowOf(catalog).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	static BookDetailActivity open(Intent intent) {
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		// The detail loads its manga on a background task and only then sets the pager adapter, so
		// page() before this wait would have no adapter.
		waitUntil(() -> ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter() != null);
		return detail;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View page(BookDetailActivity detail, int index) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		// instantiateItem hands back the fragment at that index, and its view holds the widgets
		// the assertions read.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
	}

	/**
	 * Every row is written for book 101, the book whose website link ends in manga101 in the first
	 * test.
	 */
	static void log(int chapterId, int status) {
		ReadingLogDb entry = new ReadingLogDb();
		entry.setBookId(101);
		entry.setChapterId(chapterId);
		entry.setStatus(status);
		new ReadingLogDAO(RuntimeEnvironment.getApplication()).createReadingLog(entry);
	}

	@Test
	public void catalogRowShowsSummaryAndChaptersNewestFirst() {
		// The seeded status 1 shows as Read and 0 as Reading; chapter 1011 gets no row and so
		// shows Unread.
		log(1013, 1);
		log(1012, 0);
		BookDetailActivity detail = openFromCatalog("Sky Pirates");
		View summary = page(detail, 0);
		assertEquals("Sky Pirates", text(summary, R.id.tv_titile));
		assertEquals("Aki Tanaka", text(summary, R.id.label_author));
		assertEquals("3", text(summary, R.id.tv_rank_number));
		assertEquals("3", text(summary, R.id.tv_total_chapter));
		assertEquals("Completed", text(summary, R.id.tv_status));
		assertEquals("Action, Adventure", text(summary, R.id.tv_category));
		assertTrue(text(summary, R.id.tv_description).startsWith("A crew of airship thieves"));
		ImageView cover = (ImageView) summary.findViewById(R.id.img_bookdetail_thumb);
		// The cover starts with the loading placeholder; -1 afterwards means the drawable was not
		// made from a resource, so a downloaded image replaced it.
		waitUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.catalog_loading_thumb);
		assertEquals(-1, shadowOf(cover.getDrawable()).getCreatedFromResId());

		summary.findViewById(R.id.img_link_website).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().endsWith("/web/manga101"));

		ListView chapters = (ListView) page(detail, 1).findViewById(R.id.list_chapter);
		ListAdapter adapter = chapters.getAdapter();
		assertEquals(3, adapter.getCount());
		// Chapters are listed newest first, so row 0 is Chapter 3, the chapter whose log says
		// Read.
		String[] names = { "Chapter 3", "Chapter 2", "Chapter 1" };
		String[] states = { "Read", "Reading", "Unread" };
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, chapters);
			assertEquals(names[i], text(row, R.id.tv_name));
			assertEquals(states[i], text(row, R.id.tv_status));
		}
		// Clicking row 0 passes ChapterIndex 2: with 3 chapters, the newest-first row 0 is index 3
		// - 1 - 0 = 2 in number order.
		chapters.performItemClick(null, 0, 0);
		Intent reader = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReaderViewPagerActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(2, reader.getIntExtra("ChapterIndex", -1));
		assertEquals(3, reader.getIntExtra("TotalChapter", -1));
	}

	@Test
	public void favoriteIconAddsRemovesAndStopsAtTheLimit() {
		BookDetailActivity detail = openFromCatalog("Office Cats");
		View summary = page(detail, 0);
		assertEquals(app.getString(R.string.detail_status_ongoing), text(summary, R.id.tv_status));
		BookFavoriteDAO favorites = new BookFavoriteDAO(app);
		View icon = summary.findViewById(R.id.img_link_favorite);
		icon.performClick();
		assertNotNull(favorites.getBookFavoriteByBookId(103));
		assertEquals(R.drawable.btn_link_is_favorite_bg, shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertNull(favorites.getBookFavoriteByBookId(103));
		assertEquals(R.drawable.btn_link_un_favorite_bg, shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());

		// Three stored rows fill the favorite limit in this setup, so the next click shows the
		// limit dialog instead of adding book 103.
		for (int id = 1; id <= 3; id++) {
			BookFavoriteDb row = new BookFavoriteDb();
			row.setBookId(id);
			row.setBookContent("{}");
			favorites.createBookFavorite(row);
		}
		icon.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.message_max_favorite), text(dialog.getWindow().getDecorView(), R.id.tvMessage));
		dialog.findViewById(R.id.btnCancel).performClick();
		assertTrue(!dialog.isShowing());
		// Cancel only closes the dialog, and no activity is started.
		assertNull(shadowOf(detail).getNextStartedActivity());

		icon.performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnBuyNow).performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Buy now opens PurchaseActivity, and the count stays at three because nothing was added.
		assertEquals(3, favorites.getCountFavorites());
	}

	@Test
	public void unknownMangaBuildsNoPages() {
		openFromCatalog("Iron Blade").finish();
		// Finishing the first detail leaves selectedCatalog set; changing its id to 999 makes the
		// next launch, which has no extras, ask the server for a manga it does not have.
		ApplicationParams.selectedCatalog.id = 999;
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ApplicationParams.selectedManga);
		assertNull(((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter());
	}

	@Test
	public void mangaWithoutGenresShowsItsSummary() {
		openFromCatalog("Sky Pirates").finish();
		// The IsRecent extra makes the screen show the manga held in ApplicationParams, so its
		// cleared genre list must give an empty category line.
		ApplicationParams.selectedManga.genre.clear();
		View summary = page(open(new Intent(app, BookDetailActivity.class).putExtra("IsRecent", true)), 0);
		assertEquals("Sky Pirates", text(summary, R.id.tv_titile));
		assertEquals("", text(summary, R.id.tv_category));
	}
}
