/*
 * Drives ReaderViewPagerActivity against a stubbed server and the on-disk chapter cache. It pages
 * by buttons, seek bar, taps and flings in left-to-right, right-to-left and vertical modes, and
 * moves between chapters. open sets the static source, manga and direction the reader reads; start
 * then waits on the static pager field until a new pager shows a decoded current page. Tests
 * compare that field before and after an action to tell whether a new chapter loaded. A local
 * proxy lets tests hold or break single requests, and the reading log, recent and chapter tables
 * are checked after the steps.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import zalrarix.comics.mangameow.activity.ReaderViewPagerActivity;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.MangaRecentDAO;
import zalrarix.comics.mangameow.data.ReadingLogDAO;
import zalrarix.comics.mangameow.entry.BookChapterDb;
import zalrarix.comics.mangameow.entry.MangaResponse;
import zalrarix.comics.mangameow.entry.SourceEntry;
import zalrarix.comics.mangameow.ui.imageview.MyViewPager;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.DefUrl;
import zalrarix.comics.mangameow.util.Util;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

public class ReaderTest extends AppTestBase {

	/** Loads the manga as the detail screen does and opens the reader as BookDetailChapters does. */
	static ReaderViewPagerActivity open(int source, int manga, int chapterIndex, boolean rightToLeft) {
		return start(intent(source, manga, chapterIndex, rightToLeft));
	}

	/**
	 * Fetches the manga JSON for the source from DefUrl.SERVER into the static selectedManga;
	 * TotalChapter is its chapter count.
	 */
	static Intent intent(int source, int manga, int chapterIndex, boolean rightToLeft) {
		ApplicationParams.selectedSource = new SourceEntry();
		ApplicationParams.selectedSource.id = source;
		ApplicationParams.selectedManga = NetworksUtils.getJsonToObjectFromURL(RuntimeEnvironment.getApplication(),
				DefUrl.SERVER + "/source/" + source + "/manga" + manga + ".json", MangaResponse.class, null).mangaDetail;
		ReaderViewPagerActivity.isRightToLeft = rightToLeft;
		return new Intent(RuntimeEnvironment.getApplication(), ReaderViewPagerActivity.class)
				.putExtra("ChapterIndex", chapterIndex).putExtra("TotalChapter", ApplicationParams.selectedManga.chapters.size());
	}

	static ReaderViewPagerActivity start(Intent intent) {
		// Cleared first so that waitForPages(null) cannot accept a pager left over from an earlier
		// test.
		ReaderViewPagerActivity.pager = null;
		ReaderViewPagerActivity reader = Robolectric.buildActivity(ReaderViewPagerActivity.class, intent).setup().get();
		waitForPages(null);
		return reader;
	}

	static MyViewPager waitForPages(MyViewPager old) {
		// A pager counts as new only when it differs from old, so passing the current pager waits
		// for a chapter change.
		waitUntil(() -> ReaderViewPagerActivity.pager != null && ReaderViewPagerActivity.pager != old
				&& ReaderViewPagerActivity.pager.getAdapter() != null && shown(ReaderViewPagerActivity.pager.getCurrentItem()));
		return ReaderViewPagerActivity.pager;
	}

	/** True when the page at this position shows a decoded page rather than the placeholder. */
	static boolean shown(int position) {
		View page = ReaderViewPagerActivity.pager.findViewWithTag(position);
		Object image = page == null ? null : ((ImageView) page.findViewById(R.id.img_reader)).getDrawable();
		// The placeholder is itself a BitmapDrawable, so its resource id is what tells it apart.
		return image instanceof BitmapDrawable && shadowOf((BitmapDrawable) image).getCreatedFromResId() != R.drawable.page_reading;
	}

	static void click(ReaderViewPagerActivity reader, int id) {
		reader.findViewById(id).performClick();
		// The condition is already true, so this call serves only for what waitUntil does before
		// its first check.
		waitUntil(() -> true);
	}

	/** A tap when both points are the same. */
	private static void fling(MyViewPager pager, float x1, float y1, float x2, float y2) {
		// Down, a midpoint move 10 ms later, then up 10 ms after that; for example, 300 to 20 on x
		// covers 280 px in 20 ms.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static void chooseMode(ReaderViewPagerActivity reader, int item) {
		click(reader, R.id.btn_setting);
		// The settings button raises a list dialog, and item picks the reading mode.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(item);
		waitUntil(() -> true);
	}

	/**
	 * Until closed, requests whose path ends with one of ends go through a proxy: ".../2.png" gets
	 * no answer, ".../3.png" a body cut short, any other the server's answer once hold opens.
	 */
	private static AutoCloseable proxy(CountDownLatch requested, CountDownLatch hold, String... ends) throws IOException {
		// Port 0 takes any free loopback port; closing the server makes accept throw, and the loop
		// then ends because the server is closed.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// A proxied request line carries the full URL as its second word; headers are
					// read up to the blank line and dropped.
					String url = in.readLine().split(" ")[1];
					while (!in.readLine().isEmpty()) {
					}
					requested.countDown();
					OutputStream out = socket.getOutputStream();
					if (url.endsWith("/3.png")) {
						// Declares a chunk of 0x100 (256) bytes but sends three, then the socket
						// closes, cutting the body.
						out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nPNG".getBytes());
					} else if (!url.endsWith("/2.png")) {
						// The direct fetch uses NO_PROXY so it bypasses the selector and cannot
						// loop back here; the body is relayed with its length.
						hold.await();
						byte[] body = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream().readAllBytes();
						out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
						out.write(body);
					}
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so a thread blocked in accept or await cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		ProxySelector direct = ProxySelector.getDefault();
		// Replaces the process-wide selector, so URL connections are routed through it until the
		// proxy is closed.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				boolean proxied = Arrays.stream(ends).anyMatch(uri.getPath()::endsWith);
				return List.of(proxied ? new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress()) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		// Closing restores the earlier selector first, then stops the server.
		return () -> {
			ProxySelector.setDefault(direct);
			server.close();
		};
	}

	@Test
	public void readsLeftToRightPageByPageRecordsAndMovesToTheNextChapter() throws Exception {
		// Chapter index 0 of manga 101 from source 8 is Chapter 1, id 1011, with 4 pages; opening
		// it logs status 0 and records it as the recent chapter.
		ReaderViewPagerActivity reader = open(8, 101, 0, false);
		MyViewPager pager = ReaderViewPagerActivity.pager;
		assertEquals(4, pager.getPageCount());
		assertEquals("Chapter 1", reader.getTitle().toString());
		assertEquals(0, new ReadingLogDAO(app).getStatusByChapterId(1011));
		assertEquals(1011, new MangaRecentDAO(app).getMangaRecentByBookId(101).getChapterRecentId());

		click(reader, R.id.btn_next_page);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, new MangaRecentDAO(app).getMangaRecentByBookId(101).getPageRecentIndex());
		SeekBar seek = (SeekBar) reader.findViewById(R.id.skbProgress);
		// The page jump is made through the stop-tracking callback, called by hand the way the end
		// of a drag would call it.
		seek.setProgress(2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		waitUntil(() -> true);
		assertEquals(2, pager.getCurrentItem());

		// A tap in the middle brings up the toolbar and the bottom menu.
		fling(pager, 50, 50, 50, 50);
		waitUntil(() -> reader.findViewById(R.id.toolbar).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bottom_menu).getVisibility());

		// On the last page the next-chapter mask appears, naming Chapter 2.
		pager.setCurrentItem(3, false);
		waitUntil(() -> shown(3));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.maskNextChapter).getVisibility());
		assertEquals("Chapter 2", BookDetailActivityTest.text(reader.getWindow().getDecorView(), R.id.tvNextChapterNamePort));
		File next = Util.getBookCacheDir(CommonUtils.getChapterFolderPath("Sky Pirates", 101, 2, 1012));
		// A 90-pixel-wide image is written as chapter 1012's first page; after refresh, page 3
		// shows it, so the mask page previews the next chapter from its cache.
		ImageIO.write(new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB), "png", new File(next, "1.png"));
		shadowOf(reader).clickMenuItem(R.id.action_refresh);
		assertEquals(90, ((BitmapDrawable) ((ImageView) pager.findViewWithTag(3).findViewById(R.id.img_reader)).getDrawable()).getBitmap().getWidth());
		BookChapterDAO stored = new BookChapterDAO(app);
		// Chapter 1011 caches in the background; once its status is 2, its folder holds 3 entries.
		waitUntil(() -> stored.getBookChapterByChapterId(1011) != null && stored.getBookChapterByChapterId(1011).getStatus() == 2);
		assertEquals(3, Util.getBookCacheDir(CommonUtils.getChapterFolderPath("Sky Pirates", 101, 1, 1011)).list().length);

		reader.findViewById(R.id.btnReadNextPort).performClick();
		// Passing the old pager waits for the next chapter's pages.
		pager = waitForPages(pager);
		assertEquals("Chapter 2", reader.getTitle().toString());
		assertEquals(5, pager.getPageCount());
		// Moving on marks 1011 as read (1) and logs 1012 as opened (0).
		assertEquals(1, new ReadingLogDAO(app).getStatusByChapterId(1011));
		assertEquals(0, new ReadingLogDAO(app).getStatusByChapterId(1012));
		assertEquals(1012, new MangaRecentDAO(app).getMangaRecentByBookId(101).getChapterRecentId());

		pager.setCurrentItem(4, false);
		waitUntil(() -> shown(4));
		// A fast leftward fling on the last page of Chapter 2 loads Chapter 3, which has 3 pages.
		fling(pager, 300, 200, 20, 200);
		waitForPages(pager);
		assertEquals("Chapter 3", reader.getTitle().toString());
		assertEquals(3, ReaderViewPagerActivity.pager.getPageCount());
	}

	@Test
	public void rightToLeftAndTopDownModesPageAndSwapTheChapterButtons() {
		ReaderViewPagerActivity reader = open(8, 101, 0, true);
		MyViewPager pager = ReaderViewPagerActivity.pager;
		assertEquals(4, pager.getPageCount());
		// Right to left starts at the highest position, 3; prev moves to 2, and next stops at 3.
		assertEquals(3, pager.getCurrentItem());
		click(reader, R.id.btn_prev_page);
		assertEquals(2, pager.getCurrentItem());
		click(reader, R.id.btn_next_page);
		click(reader, R.id.btn_next_page);
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		waitUntil(() -> shown(0));
		// Position 0 is the chapter's end in this direction, so the mask shows there.
		assertEquals(View.VISIBLE, reader.findViewById(R.id.maskNextChapter).getVisibility());

		// The chapter buttons are swapped: back goes to Chapter 2 and next returns to Chapter 1;
		// next on Chapter 1 loads nothing, leaving the pager unchanged.
		click(reader, R.id.btn_back_chapter);
		pager = waitForPages(pager);
		assertEquals("Chapter 2", reader.getTitle().toString());
		click(reader, R.id.btn_next_chapter);
		pager = waitForPages(pager);
		assertEquals("Chapter 1", reader.getTitle().toString());
		click(reader, R.id.btn_next_chapter);
		assertEquals(pager, ReaderViewPagerActivity.pager);

		// Mode 1 turns right to left off and restarts at position 0.
		chooseMode(reader, 1);
		assertFalse(ReaderViewPagerActivity.getReadMode());
		assertEquals(0, ReaderViewPagerActivity.pager.getCurrentItem());
		assertEquals(4, ReaderViewPagerActivity.pager.getPageCount());
		click(reader, R.id.btn_next_page);
		assertEquals(1, ReaderViewPagerActivity.pager.getCurrentItem());
		// Mode 2 pages vertically: over-scroll is off, and page 1 sits one pager height below,
		// within 1 px.
		chooseMode(reader, 2);
		pager = ReaderViewPagerActivity.pager;
		waitUntil(() -> shown(0) && ReaderViewPagerActivity.pager.findViewWithTag(1) != null);
		assertEquals(View.OVER_SCROLL_NEVER, pager.getOverScrollMode());
		assertEquals(pager.getHeight(), pager.findViewWithTag(1).getTranslationY(), 1);
		click(reader, R.id.btn_next_page);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(3, false);
		waitUntil(() -> shown(3));
		// An upward fling from 90% to 10% of the height on the last page loads Chapter 2, still in
		// vertical mode.
		fling(pager, 100, pager.getHeight() * 0.9f, 100, pager.getHeight() * 0.1f);
		pager = waitForPages(pager);
		assertEquals("Chapter 2", reader.getTitle().toString());
		assertEquals(View.OVER_SCROLL_NEVER, pager.getOverScrollMode());
		click(reader, R.id.btn_next_page);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void storedChapterReadsFromItsFolderWithoutTheServer() throws Exception {
		// Chapter index 3, id 1013, gets two 60x80 pages and a stored row whose page URLs point at
		// port 1 on loopback, so the pages shown come from the folder.
		File folder = Util.getBookCacheDir(CommonUtils.getChapterFolderPath("Sky Pirates", 101, 3, 1013));
		folder.mkdirs();
		for (String name : new String[] { "1.png", "2.png" }) {
			ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name));
		}
		BookChapterDb stored = new BookChapterDb();
		stored.setChapterId(1013);
		stored.setChapterPage("{'chapter':{'page':[{'u':'http://127.0.0.1:1/1.png','n':1},{'u':'http://127.0.0.1:1/2.png','n':2}]}}");
		new BookChapterDAO(app).createBookChapter(stored);

		ReaderViewPagerActivity reader = open(8, 101, 2, false);
		MyViewPager pager = ReaderViewPagerActivity.pager;
		// The page count follows the stored list of 2.
		assertEquals(2, pager.getPageCount());
		click(reader, R.id.btn_next_page);
		click(reader, R.id.btn_next_page);
		waitUntil(() -> shown(1));
		// Chapter 3 shows no next-chapter mask, and next chapter loads nothing.
		assertEquals(View.GONE, reader.findViewById(R.id.maskNextChapter).getVisibility());
		click(reader, R.id.btn_next_chapter);
		assertEquals(pager, ReaderViewPagerActivity.pager);
		assertEquals("Chapter 3", reader.getTitle().toString());
		// The reader still caches the chapter, leaving 3 entries and status 2.
		waitUntil(() -> folder.list().length == 3 && new BookChapterDAO(app).getBookChapterByChapterId(1013).getStatus() == 2);
		// Overwriting page 2 with a 90-pixel-wide image and refreshing must show the new file.
		ImageIO.write(new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "2.png"));
		shadowOf(reader).clickMenuItem(R.id.action_refresh);
		View page = pager.findViewWithTag(1);
		assertEquals(90, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.img_reader)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void modeAndChapterPickedWhileTheFetchIsPendingApplyToThePagesShown() throws Exception {
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch hold = new CountDownLatch(1);
		// Only chapter 1012's JSON goes through the proxy, and its answer is held until hold
		// opens.
		try (AutoCloseable proxy = proxy(requested, hold, "/chapter1012.json")) {
			ReaderViewPagerActivity.pager = null;
			ReaderViewPagerActivity reader = Robolectric.buildActivity(ReaderViewPagerActivity.class, intent(8, 101, 1, true)).setup().get();
			// Waits at most 20 s for the reader's request to reach the proxy.
			requested.await(20, TimeUnit.SECONDS);
			// While the fetch is pending, the loading dialog is cancelled, mode 1 is chosen and
			// next chapter is pressed; after release the reader must show Chapter 3 at position 0,
			// not Chapter 2.
			ShadowDialog.getLatestDialog().cancel();
			chooseMode(reader, 1);
			click(reader, R.id.btn_next_chapter);
			hold.countDown();
			MyViewPager pager = waitForPages(null);
			assertEquals("Chapter 3", reader.getTitle().toString());
			assertEquals(3, pager.getPageCount());
			assertEquals(0, pager.getCurrentItem());
			// The chapter cache's last write is let finish, as it opens the database of its context.
			BookChapterDAO stored = new BookChapterDAO(app);
			waitUntil(() -> stored.getBookChapterByChapterId(1013) != null && stored.getBookChapterByChapterId(1013).getStatus() == 2);
		}
	}

	@Test
	public void pagesThatFailWhileCachingAreLeftOutNotKeptEmptyOrCut() throws Exception {
		// Page 2 gets no answer and page 3 a cut body; hold is already open, and requested is
		// never awaited.
		try (AutoCloseable proxy = proxy(new CountDownLatch(1), new CountDownLatch(0), "/page/1011/2.png", "/page/1011/3.png")) {
			open(8, 101, 0, false);
			BookChapterDAO stored = new BookChapterDAO(app);
			waitUntil(() -> stored.getBookChapterByChapterId(1011) != null && stored.getBookChapterByChapterId(1011).getStatus() == 2);
		}
		// Checked after the proxy closes: only page 1 is kept, with no empty or partial files for
		// pages 2 and 3.
		assertArrayEquals(new String[] { "1.png" }, Util.getBookCacheDir(CommonUtils.getChapterFolderPath("Sky Pirates", 101, 1, 1011)).list());
	}

	@Test
	public void longVerticalFlingIsASwipeUp() {
		List<String> swipes = new ArrayList<>();
		CustomGestureDetector detector = new CustomGestureDetector(new CustomGestureDetector.OnSwipeListener() {
			public void onSwipeUp() {
				swipes.add("up");
			}

			public void onSwipeDown() {
				swipes.add("down");
			}

			public void onSwipeLeft() {
				swipes.add("left");
			}

			public void onSwipeRight() {
				swipes.add("right");
			}
		});
		// Down at y 600 and up at y 100, with a y velocity of -3000: a 500 px upward move that
		// must count only as a swipe up.
		detector.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0), 0, -3000);
		assertEquals(List.of("up"), swipes);
	}
}
