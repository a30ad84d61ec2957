/*
 * Robolectric tests for chapter downloading. They cover opening the download popup from a book's
 * detail screen, queueing chapters, and letting MangaDownloadService write page files. They also
 * check the per-manga limit that leads to the purchase dialog, start-up after boot, and JSON
 * loading with its saved-copy fallback. The tests share the static ApplicationParams fields. These
 * must be set before BookDetailActivity is built, because setup reads the source, the catalog and
 * the download limit. Queue rows live in MangaDownloadingDAO and ChaperDownloadingDAO, and
 * finished chapters live in BookChapterDAO. A service built in a test drains those queues.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.activity.PurchaseActivity;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.ChaperDownloadingDAO;
import zalrarix.comics.mangameow.data.MangaDownloadDAO;
import zalrarix.comics.mangameow.data.MangaDownloadingDAO;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.ChapterDowloadingDb;
import zalrarix.comics.mangameow.entry.ChapterReaderResponse;
import zalrarix.comics.mangameow.entry.ChapterEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadingDb;
import zalrarix.comics.mangameow.entry.SourceEntry;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.FileUtil;
import zalrarix.comics.mangameow.util.Util;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

public class DownloadTest extends AppTestBase {

	/**
	 * Fills the static source, catalog and limit fields first, because the activity reads them
	 * during setup. It then waits for selectedManga to become non-null, so the manga has loaded
	 * before the download menu item builds its popup. The popup is left as the latest dialog for
	 * the caller to fetch.
	 */
	private BookDetailActivity openDetailPopup(int limit) {
		ApplicationParams.maxDownloadItem = limit;
		ApplicationParams.selectedSource = new SourceEntry();
		ApplicationParams.selectedSource.id = 8;
		ApplicationParams.selectedCatalog = new CatalogEntry();
		ApplicationParams.selectedCatalog.id = 101;
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
		waitUntil(() -> ApplicationParams.selectedManga != null);
		shadowOf(detail).clickMenuItem(R.id.action_download);
		return detail;
	}

	private static void click(Dialog popup, int id) {
		popup.findViewById(id).performClick();
	}

	@Test
	public void downloadSelectedChaptersWritesTheirPagesAndListsThemAsDownloaded() {
		openDetailPopup(4);
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView chapters = (ListView) popup.findViewById(R.id.lsChapter);
		TextView title = (TextView) popup.findViewById(R.id.title_manga);
		// The top row is chapter 1013, so clicking rows 1 and 2 below selects the other two
		// chapters, and the file checks expect those to be 1011 and 1012.
		assertEquals(3, chapters.getAdapter().getCount());
		assertEquals(1013, ((ChapterEntry) chapters.getAdapter().getItem(0)).id);
		// The title counts the selection: select-all gives 3 of 3, clear gives 0, and each item
		// click adds one.
		click(popup, R.id.btn_select_all);
		assertEquals("3 selected", title.getText().toString());
		click(popup, R.id.btn_clear_selected);
		assertEquals("0 selected", title.getText().toString());
		shadowOf(chapters).performItemClick(1);
		shadowOf(chapters).performItemClick(2);
		assertEquals("2 selected", title.getText().toString());

		click(popup, R.id.tvDownloadSelected);
		waitUntil(() -> !popup.isShowing());
		// Robolectric only records the started service, so the test asserts its class here and
		// builds it by hand below. Before that build, one manga row and two queued chapter rows
		// must already exist.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MangaDownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(1, new MangaDownloadDAO(app).getTotalRow());
		assertEquals(2, new ChaperDownloadingDAO().getChapterDownloadingByBookId(101).size());

		MangaDownloadService running = Robolectric.buildService(MangaDownloadService.class).create().get();
		MangaDownloadingDAO queue = new MangaDownloadingDAO(app);
		// Finishing means the manga queue is empty and the service has called stopSelf. Checking
		// only the queue could pass before the service has shut down.
		waitUntil(() -> queue.getAllMangaDownloading().isEmpty() && shadowOf(running).isStoppedBySelf());

		assertEquals(0, new ChaperDownloadingDAO().getTotalRow());
		List<ChapterEntry> done = new BookChapterDAO(app).getAllChapterDownloadByBookId(101);
		assertEquals(2, done.size());
		// Each triple is chapter index, chapter id and page count. For example, {2, 1012, 4}
		// expects files 1.png to 4.png in the folder built from "Sky Pirates", book 101, index 2
		// and id 1012.
		int[][] expected = { { 1, 1011, 3 }, { 2, 1012, 4 } };
		for (int[] c : expected) {
			File folder = Util.getBookCacheDir(CommonUtils.getChapterFolderPath("Sky Pirates", 101, c[0], c[1]));
			for (int page = 1; page <= c[2]; page++) {
				assertTrue(new File(folder, page + ".png").length() > 0);
			}
			// The file count must equal the page count, so the folder may hold no extra files
			// beyond the numbered pages.
			assertEquals(c[2], folder.list().length);
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Completed : Chapter 2", shadowOf(notifications).getAllNotifications().get(0)
				.extras.getCharSequence("android.text").toString());
	}

	@Test
	public void downloadAllQueuesEveryChapterUntilTheLimitThenAsksForPurchase() {
		// With a limit of 1, the first download-all still queues all three chapters, so the limit
		// counts mangas and not chapters. The second attempt, made while one manga row exists,
		// must bring up the purchase dialog instead.
		BookDetailActivity detail = openDetailPopup(1);
		Dialog popup = ShadowDialog.getLatestDialog();
		click(popup, R.id.tvDownloadAll);
		waitUntil(() -> !popup.isShowing());
		assertEquals(3, new ChaperDownloadingDAO().getChapterDownloadingByBookId(101).size());
		assertEquals(1, new MangaDownloadingDAO(app).getAllMangaDownloading().size());

		// Clearing the recorded services makes the null check at the end see only services started
		// after the refused second attempt.
		shadowOf(app).clearStartedServices();
		shadowOf(detail).clickMenuItem(R.id.action_download);
		click(ShadowDialog.getLatestDialog(), R.id.tvDownloadAll);
		Dialog purchase = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.message_max_download),
				((TextView) purchase.findViewById(R.id.tvMessage)).getText().toString());
		click(purchase, R.id.btnBuyNow);
		assertEquals(PurchaseActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Buying opens PurchaseActivity but adds no manga row and starts no service.
		assertEquals(1, new MangaDownloadDAO(app).getTotalRow());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootReceiverStartsTheServiceWhichStopsWithAnEmptyQueue() {
		// Confirms that MangaBroadcastReceiver is registered for BOOT_COMPLETED, so the broadcast
		// below reaches it.
		assertTrue(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)
				.stream().anyMatch(r -> r.activityInfo.name.equals(MangaBroadcastReceiver.class.getName())));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitUntil(() -> true);
		assertEquals(MangaDownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// With nothing queued, the newly created service stops itself.
		MangaDownloadService idle = Robolectric.buildService(MangaDownloadService.class).create().get();
		assertTrue(shadowOf(idle).isStoppedBySelf());
	}

	/** Stands for the service being destroyed once the first page is saved. */
	public static class DestroyedService extends MangaDownloadService {
		/**
		 * The parent method runs first, so this page completes as usual before the task is
		 * cancelled with interruption allowed.
		 */
		@Override
		public void onCompletePageDownload(int chapterId, int pageIndex, int percent) {
			super.onCompletePageDownload(chapterId, pageIndex, percent);
			((AsyncTask<?, ?, ?>) downloadingTask).cancel(true);
		}
	}

	/**
	 * Builds the given service class and waits until its downloadingTask reaches FINISHED. It then
	 * checks the outcome shared by every failing run: chapter 1011 stays queued, nothing is
	 * recorded as downloaded, and the first notification reads "Cancelled : Chapter 1".
	 */
	private MangaDownloadService runService(Class<? extends MangaDownloadService> type) {
		MangaDownloadService service = Robolectric.buildService(type).create().get();
		waitUntil(() -> ((AsyncTask<?, ?, ?>) service.downloadingTask).getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(1, new ChaperDownloadingDAO().getChapterDownloadingByBookId(101).size());
		assertEquals(0, new BookChapterDAO(app).getAllChapterDownloadByBookId(101).size());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Cancelled : Chapter 1", shadowOf(notifications).getAllNotifications().get(0)
				.extras.getCharSequence("android.text").toString());
		return service;
	}

	@Test
	public void aChapterThatFailsOrIsCancelledStaysQueuedAndIsNotDone() {
		MangaDownloadingDb manga = new MangaDownloadingDb();
		manga.setMangaId(101);
		manga.setMangaName("Sky Pirates");
		manga.setSourceId(8);
		new MangaDownloadingDAO(app).createMangaDownloading(manga);
		ChapterDowloadingDb chapter = new ChapterDowloadingDb();
		chapter.setMangaId(101);
		chapter.setChapterId(1011);
		chapter.setChapterName("Chapter 1");
		chapter.setChapterIndex(1);
		new ChaperDownloadingDAO().createChapterDownloading(chapter);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null); // the chapter's JSON can't be had
		assertTrue(shadowOf(runService(MangaDownloadService.class)).isStoppedBySelf());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		File page2 = new File(Util.getBookCacheDir(CommonUtils.getChapterFolderPath("Sky Pirates", 101, 1, 1011)), "2.png");
		// A directory named 2.png now sits at page 2's path, so writing that page fails while page
		// 1 can still be written.
		assertTrue(page2.mkdirs()); // page 2 can't be saved
		assertTrue(shadowOf(runService(MangaDownloadService.class)).isStoppedBySelf());

		// Removing the directory frees page 2's path, so the third run fails only through the
		// cancel after its first page.
		assertTrue(page2.delete());
		runService(DestroyedService.class);
	}

	@Test
	public void jsonFallsBackToTheSavedCopyWhenTheServerIsDownAndHtmlGivesNull() throws Exception {
		int port;
		// Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
		// there, so the request below fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The saved copy holds one page whose "u" value maps to the url field checked below.
		FileUtil.writeStringToSDCard(app, "saved.json", "{\"chapter\":{\"page\":[{\"u\":\"1.png\",\"n\":0}]}}");
		ChapterReaderResponse saved = NetworksUtils.getJsonToObjectFromURL(app, "http://127.0.0.1:" + port + "/x.json",
				ChapterReaderResponse.class, "saved.json");
		assertEquals("1.png", saved.chapterPager.page.get(0).url);
		// The HTML page from the test server cannot be read as this JSON type, and with no
		// saved-copy name there is nothing to fall back to, so the result is null.
		assertEquals(null, NetworksUtils.getJsonToObjectFromURL(app, System.getProperty("mangameow.server") + "/about.html",
				ChapterReaderResponse.class, null));
	}

	@Test
	public void downloadAllOfAMangaWithoutAuthorsQueuesItsChapters() {
		openDetailPopup(4);
		// The author list is cleared after the popup opens, so download-all sees a manga with no
		// authors and must store an empty author string.
		ApplicationParams.selectedManga.author.clear();
		Dialog popup = ShadowDialog.getLatestDialog();
		click(popup, R.id.tvDownloadAll);
		waitUntil(() -> !popup.isShowing());
		assertEquals(3, new ChaperDownloadingDAO().getChapterDownloadingByBookId(101).size());
		assertEquals("", new MangaDownloadingDAO(app).getAllMangaDownloading().get(0).getAuthor());
	}

	@Test
	public void popupOfAMangaThatDidNotLoadSelectsAndAddsNothing() {
		ApplicationParams.maxDownloadItem = 4;
		ApplicationParams.selectedSource = new SourceEntry();
		ApplicationParams.selectedSource.id = 8;
		ApplicationParams.selectedCatalog = new CatalogEntry();
		// This catalog id has no matching book, so selectedManga never loads. The test waits for
		// the latest dialog to close instead.
		ApplicationParams.selectedCatalog.id = 999;
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class).setup().get();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(detail).clickMenuItem(R.id.action_download);
		Dialog popup = ShadowDialog.getLatestDialog();
		click(popup, R.id.btn_select_all);
		click(popup, R.id.btn_clear_selected);
		assertEquals("0 selected", ((TextView) popup.findViewById(R.id.title_manga)).getText().toString());
		click(popup, R.id.tvDownloadAll);
		// Download-all on the empty popup shows no toast and leaves the popup open.
		assertEquals(null, ShadowToast.getLatestToast());
		assertTrue(popup.isShowing());
	}
}
