/*
 * Drives RecentActivity under Robolectric over recent-reading records created by opening the
 * reader through ReaderTest, and checks row texts, the popup a row tap shows and the edit action
 * mode. openRecent builds the screen and waits for it to settle, row and modeTitle read what is
 * shown, and tapRow goes from a laid-out row through the popup to the started intent. Steps share
 * ApplicationParams static fields, which the tests set before reading (totalRecentItem,
 * sourceData) or clear to observe a later write (selectedManga).
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v7.widget.ActionBarContextView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.activity.ReaderViewPagerActivity;
import zalrarix.comics.mangameow.activity.RecentActivity;
import zalrarix.comics.mangameow.adapter.RecentListViewAdapter;
import zalrarix.comics.mangameow.data.MangaRecentDAO;
import zalrarix.comics.mangameow.entry.SourceResponse;
import zalrarix.comics.mangameow.ui.imageview.MyViewPager;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.DefUrl;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

public class RecentActivityTest extends AppTestBase {

	/**
	 * With no rows the list is hidden, so the visible noRecent view marks a loaded empty screen;
	 * otherwise the adapter must hold exactly the expected count and a child must be laid out,
	 * since tapRow uses getChildAt.
	 */
	private static RecentActivity openRecent(int rows) {
		RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.listRecent);
		waitUntil(() -> rows == 0 ? recent.findViewById(R.id.noRecent).getVisibility() == View.VISIBLE
				: list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() > 0);
		return recent;
	}

	/**
	 * A null convert view makes the adapter build a new row, so any index can be read whether or
	 * not the list has laid it out.
	 */
	private static String row(RecentActivity recent, int index, int id) {
		ListView list = (ListView) recent.findViewById(R.id.listRecent);
		return BookDetailActivityTest.text(list.getAdapter().getView(index, null, list), id);
	}

	/**
	 * Clicks the button of the given id in the popup that the row click opened, and returns the
	 * next started intent, which is null if none was started.
	 */
	private Intent tapRow(RecentActivity recent, int index, int button) {
		((ListView) recent.findViewById(R.id.listRecent)).getChildAt(index).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		return shadowOf(recent).getNextStartedActivity();
	}

	private static String modeTitle(RecentActivity recent) {
		return ((ActionBarContextView) recent.findViewById(R.id.action_mode_bar)).getTitle().toString();
	}

	@Test
	public void readingFourMangasKeepsTheLatestThreeNewestFirst() {
		// With a limit of 3 and four reads (101, 102, 201, 103), 101, the oldest, must leave the
		// table, and the rest show newest first as 103, 201, 102.
		ApplicationParams.totalRecentItem = 3;
		// Loaded because source names are checked below: row 0 is of source 8 and row 1 of source
		// 12.
		ApplicationParams.sourceData = NetworksUtils.getJsonToObjectFromURL(app, DefUrl.URL_SOURCE_GET, SourceResponse.class, null).source;
		ReaderTest.open(8, 101, 0, false);
		ReaderTest.open(8, 102, 0, false);
		ReaderTest.open(12, 201, 0, false);
		ReaderTest.open(8, 103, 0, false);
		assertNull(new MangaRecentDAO(app).getMangaRecentByBookId(101));

		RecentActivity recent = openRecent(3);
		assertEquals("OFFICE CATS", row(recent, 0, R.id.tv_titile));
		assertEquals("HIỆP SĨ MÈO", row(recent, 1, R.id.tv_titile));
		assertEquals("MOONLIT GARDEN", row(recent, 2, R.id.tv_titile));
		assertEquals("Ben Carter", row(recent, 0, R.id.tv_author));
		assertEquals("Meow Reader", row(recent, 0, R.id.tv_source));
		assertEquals("Truyện Mèo", row(recent, 1, R.id.tv_source));
		assertEquals("2", row(recent, 0, R.id.tv_total_chapter));
		// The expected date comes from the stored record, not the clock, formatted in the default
		// locale.
		Date read = new MangaRecentDAO(app).getMangaRecentByBookId(103).getReadDate();
		assertEquals(new SimpleDateFormat("MMMM dd yyyy HH:mm").format(read), row(recent, 0, R.id.tvReadDate));
	}

	@Test
	public void tapOpensTheDetailAsRecentOrTheReaderAtTheSavedChapterAndPage() {
		// Starting at chapter index 0, one next-chapter click and two next-page clicks should
		// leave chapter index 1 and page 2 for the extras below; index 1 is shown as "Chapter 2".
		ReaderViewPagerActivity reader = ReaderTest.open(8, 101, 0, false);
		MyViewPager first = ReaderViewPagerActivity.pager;
		ReaderTest.click(reader, R.id.btn_next_chapter);
		ReaderTest.waitForPages(first);
		ReaderTest.click(reader, R.id.btn_next_page);
		ReaderTest.click(reader, R.id.btn_next_page);
		// Cleared so that only the detail tap below can set it again.
		ApplicationParams.selectedManga = null;

		RecentActivity recent = openRecent(1);
		Intent read = tapRow(recent, 0, R.id.btnViewReader);
		assertEquals(ReaderViewPagerActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1, read.getIntExtra("ChapterIndex", -1));
		assertEquals(2, read.getIntExtra("PageRecentIndex", -1));
		assertEquals(3, read.getIntExtra("TotalChapter", -1));
		reader = ReaderTest.start(read);
		assertEquals("Chapter 2", reader.getTitle().toString());
		waitUntil(() -> ReaderViewPagerActivity.pager.getCurrentItem() == 2);

		Intent detail = tapRow(recent, 0, R.id.btnViewDetail);
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("IsRecent", false));
		assertEquals(101, ApplicationParams.selectedCatalog.id);
		assertEquals("Sky Pirates", ApplicationParams.selectedManga.name);
	}

	@Test
	public void editSelectsAndDeletesRowsAndEmptyListShowsTheEmptyView() {
		// First with no records: the list is GONE and the edit item opens no action mode.
		RecentActivity empty = openRecent(0);
		assertEquals(View.GONE, empty.findViewById(R.id.listRecent).getVisibility());
		shadowOf(empty).clickMenuItem(R.id.action_edit);
		assertNull(empty.findViewById(R.id.action_mode_bar));

		MangaRecentDAO dao = new MangaRecentDAO(app);
		ApplicationParams.sourceData = NetworksUtils.getJsonToObjectFromURL(app, DefUrl.URL_SOURCE_GET, SourceResponse.class, null).source;
		for (int id : new int[] { 101, 102, 104 }) {
			ReaderTest.open(8, id, 0, false);
		}
		RecentActivity recent = openRecent(3);
		ListView list = (ListView) recent.findViewById(R.id.listRecent);
		shadowOf(recent).clickMenuItem(R.id.action_edit);
		assertEquals("0 selected", modeTitle(recent));
		// Select-all toggles: the first click selects all 3 rows, the second selects none.
		recent.findViewById(R.id.action_select_all).performClick();
		assertEquals("3 selected", modeTitle(recent));
		recent.findViewById(R.id.action_select_all).performClick();
		assertEquals("0 selected", modeTitle(recent));
		// Rows run newest first (104, 102, 101), so position 1 is 102, and after the delete index
		// 1 holds 101, of source 8.
		list.performItemClick(null, 1, 1);
		assertEquals("1 selected", modeTitle(recent));
		recent.findViewById(R.id.action_delete).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertNull(dao.getMangaRecentByBookId(102));
		assertEquals("Meow Reader", row(recent, 1, R.id.tv_source));
		assertEquals(2, dao.getAllRecentManga().size());

		recent.findViewById(R.id.action_select_all).performClick();
		recent.findViewById(R.id.action_delete).performClick();
		waitUntil(() -> recent.findViewById(R.id.noRecent).getVisibility() == View.VISIBLE);
		assertEquals(0, dao.getAllRecentManga().size());
	}

	@Test
	public void aFilteredListOpensAndDeletesTheRowsShown() {
		for (int id : new int[] { 101, 102, 104 }) {
			ReaderTest.open(8, id, 0, false);
		}
		RecentActivity recent = openRecent(3);
		ListView list = (ListView) recent.findViewById(R.id.listRecent);
		((RecentListViewAdapter) list.getAdapter()).filter("moon");
		waitUntil(() -> list.getChildCount() == 1);
		tapRow(recent, 0, R.id.btnViewDetail);
		assertEquals("Moonlit Garden", ApplicationParams.selectedManga.name);

		shadowOf(recent).clickMenuItem(R.id.action_edit);
		// Position 0 counts within the filtered rows, so 102 is deleted; a count of 2 afterwards
		// means both remaining records are listed, no longer narrowed by the filter.
		list.performItemClick(null, 0, 0);
		recent.findViewById(R.id.action_delete).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertNull(new MangaRecentDAO(app).getMangaRecentByBookId(102));
	}
}
