/*
 * Robolectric tests for the two queue screens, DownloadingActivity and ChapterDownloadingActivity.
 * The queue helper writes manga and chapter rows straight into the DAOs. The screens must then
 * list them, report progress, open chapter details and delete rows. In both screens the pause
 * action turns on a selection state: item clicks check rows instead of opening them, and delete
 * removes what is checked.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.ChapterDownloadingActivity;
import zalrarix.comics.mangameow.activity.DownloadingActivity;
import zalrarix.comics.mangameow.data.ChaperDownloadingDAO;
import zalrarix.comics.mangameow.data.MangaDownloadingDAO;
import zalrarix.comics.mangameow.entry.ChapterDowloadingDb;
import zalrarix.comics.mangameow.entry.MangaDownloadingDb;

public class DownloadingActivityTest extends AppTestBase {

	/**
	 * Writes one manga row whose chapter count equals the number of ids. It then writes one
	 * chapter row per id, with 1-based indexes and names "Chapter 1", "Chapter 2" and so on, in
	 * argument order.
	 */
	private void queue(int mangaId, String name, int... chapterIds) {
		MangaDownloadingDb manga = new MangaDownloadingDb();
		manga.setMangaId(mangaId);
		manga.setMangaName(name);
		manga.setAuthor("Aki Tanaka");
		manga.setChapterCount(chapterIds.length);
		manga.setSourceId(8);
		new MangaDownloadingDAO(app).createMangaDownloading(manga);
		for (int i = 0; i < chapterIds.length; i++) {
			ChapterDowloadingDb chapter = new ChapterDowloadingDb();
			chapter.setMangaId(mangaId);
			chapter.setChapterId(chapterIds[i]);
			chapter.setChapterName("Chapter " + (i + 1));
			chapter.setChapterIndex(i + 1);
			chapter.setSourceId(8);
			new ChaperDownloadingDAO().createChapterDownloading(chapter);
		}
	}

	private static void clickAction(Activity activity, int id) {
		activity.getWindow().getDecorView().findViewById(id).performClick();
	}

	/**
	 * populateItems lays out the rows first, because getChildAt returns only views that already
	 * exist.
	 */
	private static View row(ListView list, int row) {
		shadowOf(list).populateItems();
		return list.getChildAt(row);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	@Test
	public void queuedMangasOpenTheirChaptersAndSelectedRowsAreDeleted() {
		queue(101, "Sky Pirates", 1011, 1012);
		queue(102, "Moonlit Garden", 1021);
		queue(103, "Office Cats", 1031);
		ActivityController<DownloadingActivity> controller = Robolectric.buildActivity(DownloadingActivity.class).setup();
		DownloadingActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listDownload);
		assertEquals(3, list.getAdapter().getCount());
		// The title is shown upper-cased, although it is stored as "Sky Pirates".
		assertEquals("SKY PIRATES", text(list, 0, R.id.tv_titile));

		// With no selection state active, a row click opens the chapter screen, passing the manga
		// id and its original-case name as extras.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChapterDownloadingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(101, open.getIntExtra("BookId", 0));
		assertEquals("Sky Pirates", open.getStringExtra("MangaName"));

		// After pause, clicking row 1 checks it instead of opening a screen, and the checkboxes
		// become visible. The delete then removes manga 102 along with its one chapter, while
		// manga 101 keeps both chapters.
		shadowOf(activity).clickMenuItem(R.id.action_pause);
		shadowOf(list).performItemClick(1);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.chkSelected).getVisibility());
		clickAction(activity, R.id.action_delete);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(0, new ChaperDownloadingDAO().getChapterDownloadingByBookId(102).size());
		assertEquals(2, new ChaperDownloadingDAO().getChapterDownloadingByBookId(101).size());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// The row is deleted behind the screen's back; the pause and resume that follow must
		// reload the list, so it shrinks from 2 to 1.
		new MangaDownloadingDAO(app).deleteRow(103);
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(activity).clickMenuItem(R.id.action_pause);
		clickAction(activity, R.id.action_select_all);
		clickAction(activity, R.id.action_delete);
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, new ChaperDownloadingDAO().getChapterDownloadingByBookId(101).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noDownloading).getVisibility());
		// Once the queue is empty, the empty-state view shows and the options menu has no items.
		assertEquals(0, shadowOf(activity).getOptionsMenu().size());
	}

	@Test
	public void chapterScreenShowsProgressRefreshesAndDeletesTheLastChapterWithItsBook() {
		queue(101, "Sky Pirates", 1011, 1012);
		ChaperDownloadingDAO chapters = new ChaperDownloadingDAO();
		// Chapter 1011 gets 3 total pages and status 1, which must show the downloading label. Its
		// percent must read 33 % before any page index is set.
		chapters.updateChapterTotalPages(1011, 3);
		chapters.updateStatus(1011, 1);
		Intent intent = new Intent(app, ChapterDownloadingActivity.class).putExtra("BookId", 101)
				.putExtra("MangaName", "Sky Pirates");
		ActivityController<ChapterDownloadingActivity> controller =
				Robolectric.buildActivity(ChapterDownloadingActivity.class, intent).setup();
		ChapterDownloadingActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listDownload);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Sky Pirates", activity.getTitle().toString());
		assertEquals("33 %", text(list, 0, R.id.tvPercent));
		assertEquals(app.getString(R.string.downloading), text(list, 0, R.id.tvStatus));

		controller.pause().resume();
		// Setting the downloaded page index to 2 of 3 pages must lift the shown percent to 100 %.
		// The screen must pick up this database change by itself, since nothing here refreshes it.
		chapters.updatePageDownloadedIndex(1011, 2);
		waitUntil(() -> "100 %".equals(text(list, 0, R.id.tvPercent)));

		// The refresh action starts MangaDownloadService.
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		assertEquals(MangaDownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.action_pause);
		shadowOf(list).performItemClick(1);
		clickAction(activity, R.id.action_delete);
		// Deleting one of two chapters keeps the manga row, because a chapter is still queued.
		waitUntil(() -> chapters.getChapterDownloadingByBookId(101).size() == 1 && list.getAdapter().getCount() == 1);
		assertEquals(1, new MangaDownloadingDAO(app).getAllMangaDownloading().size());

		shadowOf(activity).clickMenuItem(R.id.action_pause);
		clickAction(activity, R.id.action_select_all);
		clickAction(activity, R.id.action_delete);
		// Deleting the last chapter also removes the book's manga row, and the list view is then
		// hidden.
		waitUntil(() -> new MangaDownloadingDAO(app).getAllMangaDownloading().isEmpty());
		assertEquals(View.GONE, list.getVisibility());
		// Selecting and then tearing down with nothing left in the list must not throw.
		shadowOf(activity).clickMenuItem(R.id.action_pause);
		clickAction(activity, R.id.action_select_all);
		controller.pause().stop().destroy();
	}
}
