/*
 * Exercises the library screens against a stubbed manga server reached through NetworksUtils.
 * store fetches each manga's JSON and writes it as a download row; the tests then open
 * LibraryActivity in its tabbed, search and edit forms, and BookDetailActivity. They check what
 * the lists show and what deletes leave in the database and the chapter cache folders. Helpers
 * reach into the view pager's fragments, join list names for one-line order checks, and follow
 * started intents so their extras carry over. Many steps go through waitUntil because the lists
 * fill from background loads.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.activity.LibraryActivity;
import zalrarix.comics.mangameow.adapter.ChapterListViewAdapter;
import zalrarix.comics.mangameow.adapter.ScreenSlidePagerAdapter;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.MangaDownloadDAO;
import zalrarix.comics.mangameow.entry.BookChapterDb;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.ChapterEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadDb;
import zalrarix.comics.mangameow.entry.MangaResponse;
import zalrarix.comics.mangameow.fragment.library.LibraryTab;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.Util;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

public class LibraryActivityTest extends AppTestBase {

	/**
	 * Each id is fetched from source 8's host as /manga<id>.json and saved with its Gson form as
	 * the detail, so rows are inserted in the order given; the tests use 101, 102 and 104.
	 */
	private void store(int... ids) {
		for (int id : ids) {
			MangaResponse detail = NetworksUtils.getJsonToObjectFromURL(app,
					CommonUtils.getHostNameFromSourceId(8) + "/manga" + id + ".json", MangaResponse.class, null);
			MangaDownloadDb row = new MangaDownloadDb();
			row.setManagaId(id);
			row.setManagaDetail(new Gson().toJson(detail));
			new MangaDownloadDAO(app).createMangaDownload(row);
		}
	}

	/**
	 * Cache folder of one chapter of manga 101, named Sky Pirates, built with the same helpers the
	 * app uses, so files placed here are the ones a delete must remove.
	 */
	private static File folder(int index, int chapterId) {
		return Util.getBookCacheDir(CommonUtils.getChapterFolderPath("Sky Pirates", 101, index, chapterId));
	}

	/**
	 * Returns null until the tab's fragment has created its view, so the waits check this before
	 * asking for the adapter.
	 */
	private static ListView tab(LibraryActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		View view = ((ScreenSlidePagerAdapter) pager.getAdapter()).getItem(index).getView();
		return view == null ? null : (ListView) view.findViewById(R.id.list_library);
	}

	/**
	 * Each name is followed by ';', for example two rows give "Iron Blade;Sky Pirates;".
	 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.append(((MangaDetailEntry) list.getAdapter().getItem(i)).name).append(';');
		}
		return names.toString();
	}

	/**
	 * Looks the id up in the decor view so that toolbar action views are found too.
	 */
	private static void clickAction(Activity activity, int id) {
		activity.getWindow().getDecorView().findViewById(id).performClick();
	}

	/**
	 * Consumes the next started intent, checks its target class, and builds that activity from the
	 * same intent so its extras apply.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void tabsListDownloadedMangasAndTheDetailDeletesItsChapters() throws Exception {
		// Inserted as 102, 101, 104; 102 is Moonlit Garden and 104 is Iron Blade, as the later
		// single-delete checks show.
		store(102, 101, 104);
		BookChapterDAO chapterDAO = new BookChapterDAO(app);
		// Chapters go in as index 2 then index 1, so only the detail's own ordering can put 1011
		// first; each gets status 2 and one page file.
		for (int index = 2; index >= 1; index--) {
			BookChapterDb chapter = new BookChapterDb();
			chapter.setBookId(101);
			chapter.setChapterId(1010 + index);
			chapter.setChapterIndex(index);
			chapter.setStatus(2);
			chapterDAO.createBookChapter(chapter);
			folder(index, 1010 + index).mkdirs();
			assertTrue(new File(folder(index, 1010 + index), "1.png").createNewFile());
		}
		ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
		LibraryActivity library = controller.get();
		waitUntil(() -> tab(library, 2) != null && tab(library, 2).getAdapter() != null);
		// Tab 0 is alphabetical; tabs 1 and 2 hold the same three rows, each in its own order.
		assertEquals("Iron Blade;Moonlit Garden;Sky Pirates;", names(tab(library, 0)));
		assertEquals("Moonlit Garden;Iron Blade;Sky Pirates;", names(tab(library, 1)));
		assertEquals("Iron Blade;Sky Pirates;Moonlit Garden;", names(tab(library, 2)));

		// Row 2 of tab 0 is Sky Pirates, id 101.
		shadowOf(tab(library, 0)).performItemClick(2);
		BookDetailActivity detail = next(library, BookDetailActivity.class);
		waitUntil(() -> detail.findViewById(R.id.list_chapter) != null
				&& ((ListView) detail.findViewById(R.id.list_chapter)).getAdapter() != null);
		ListView chapters = (ListView) detail.findViewById(R.id.list_chapter);
		assertEquals(2, chapters.getAdapter().getCount());
		assertEquals(1011, ((ChapterEntry) chapters.getAdapter().getItem(0)).id);

		// Enters edit mode, selects the first chapter (1011) and deletes it: one row is left for
		// book 101, only 1011's folder goes, and the detail stays open.
		shadowOf(detail).clickMenuItem(R.id.action_edit);
		shadowOf(chapters).performItemClick(0);
		clickAction(detail, R.id.action_delete);
		waitUntil(() -> chapterDAO.getAllChapterDownloadByBookId(101).size() == 1);
		assertFalse(folder(1, 1011).exists());
		assertTrue(folder(2, 1012).exists() && !detail.isFinishing());

		// Deleting the last chapter closes the detail and also removes the manga's download row.
		shadowOf(detail).clickMenuItem(R.id.action_edit);
		shadowOf(chapters).performItemClick(0);
		clickAction(detail, R.id.action_delete);
		waitUntil(detail::isFinishing);
		assertFalse(folder(2, 1012).exists());
		assertEquals(null, new MangaDownloadDAO(app).getMangaDownloadByBookId(101));

		// Cycling the library through stop and restart must reload the tabs without the deleted
		// manga, leaving 2 rows.
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> tab(library, 1).getAdapter().getCount() == 2);
	}

	@Test
	public void searchFiltersAndOpensTheDetailAndEditDeletesTheSelectedMangas() {
		store(101, 102, 104);
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		// Search opens a second LibraryActivity whose list is list_library_edit and whose search
		// bar is shown.
		shadowOf(library).clickMenuItem(R.id.action_search);
		LibraryActivity search = next(library, LibraryActivity.class);
		ListView found = (ListView) search.findViewById(R.id.list_library_edit);
		waitUntil(() -> found.getAdapter() != null);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_bar_layout).getVisibility());
		((EditText) search.findViewById(R.id.search_bar)).setText("MOON");
		// The filter ignores case: "MOON" leaves only Moonlit Garden.
		waitUntil(() -> found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		// A detail opened from search is marked as coming from the library.
		Intent open = shadowOf(search).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("IsLibrary", false));
		assertEquals("Moonlit Garden;", names(found));
		search.findViewById(R.id.close_button).performClick();
		assertTrue(search.isFinishing());

		// Edit mode is another LibraryActivity; row 1 here is manga 102, and select-all followed
		// by delete empties the table.
		shadowOf(library).clickMenuItem(R.id.action_edit);
		LibraryActivity edit = next(library, LibraryActivity.class);
		ListView rows = (ListView) edit.findViewById(R.id.list_library_edit);
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		shadowOf(rows).performItemClick(1);
		clickAction(edit, R.id.action_delete);
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals(null, new MangaDownloadDAO(app).getMangaDownloadByBookId(102));
		clickAction(edit, R.id.action_select_all);
		clickAction(edit, R.id.action_delete);
		waitUntil(() -> rows.getAdapter().getCount() == 0);
		assertEquals(0, new MangaDownloadDAO(app).getTotalRow());
	}

	/**
	 * Builds the detail for manga 101 through the static selectedCatalog; with stored true, a
	 * download row and one downloaded chapter 1011 exist first. It returns once the dialog raised
	 * during setup is no longer showing.
	 */
	private ActivityController<BookDetailActivity> openDetail(boolean stored) {
		if (stored) {
			store(101);
			BookChapterDb chapter = new BookChapterDb();
			chapter.setBookId(101);
			chapter.setChapterId(1011);
			chapter.setChapterIndex(1);
			chapter.setStatus(2);
			new BookChapterDAO(app).createBookChapter(chapter);
		}
		ApplicationParams.selectedCatalog = new CatalogEntry();
		ApplicationParams.selectedCatalog.id = 101;
		Intent intent = new Intent(app, BookDetailActivity.class).putExtra("IsLibrary", true).putExtra("IsRecent", true);
		ActivityController<BookDetailActivity> controller = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return controller;
	}

	private static ListView chapterList(BookDetailActivity detail) {
		waitUntil(() -> detail.findViewById(R.id.list_chapter) != null
				&& ((ListView) detail.findViewById(R.id.list_chapter)).getAdapter() != null);
		return (ListView) detail.findViewById(R.id.list_chapter);
	}

	@Test
	public void detailEditWaitsForALoadedMangaAndFollowsARotation() {
		// Edit is pressed on a detail with nothing stored, before any chapters exist; the test
		// only requires that this does not throw.
		shadowOf(openDetail(false).get()).clickMenuItem(R.id.action_edit);
		ActivityController<BookDetailActivity> controller = openDetail(true);
		// recreate stands in for a rotation; edit on the new instance must put the new chapter
		// adapter into edit mode.
		controller.recreate();
		ListView chapters = chapterList(controller.get());
		shadowOf(controller.get()).clickMenuItem(R.id.action_edit);
		assertTrue(((ChapterListViewAdapter) chapters.getAdapter()).isEditMode());
	}

	@Test
	public void deletingAChapterWithoutMountedStorageKeepsTheRestOfTheCache() throws Exception {
		// A file in the app cache but outside any chapter folder; deleting a chapter while
		// external storage reads as unmounted must leave it in place.
		File kept = new File(app.getCacheDir(), "kept.png");
		assertTrue(kept.createNewFile());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		BookDetailActivity detail = openDetail(true).get();
		ListView chapters = chapterList(detail);
		shadowOf(detail).clickMenuItem(R.id.action_edit);
		shadowOf(chapters).performItemClick(0);
		clickAction(detail, R.id.action_delete);
		waitUntil(detail::isFinishing);
		assertTrue(kept.exists());
	}

	@Test
	public void tabsShowAgainAfterTheirContainerAndStillRefreshAndSearchSurvivesRecreation() {
		store(101, 102, 104);
		ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
		LibraryActivity library = controller.get();
		FragmentManager manager = library.getSupportFragmentManager();
		Fragment container = manager.findFragmentById(R.id.fragment_container);
		// commitNow runs each transaction at once; after the container is detached and
		// re-attached, the pager must again hold three tab views.
		manager.beginTransaction().detach(container).commitNow();
		manager.beginTransaction().attach(container).commitNow();
		assertEquals(3, ((ViewPager) library.findViewById(R.id.viewPager)).getChildCount());
		// Row 102 is removed directly in the database, so only the restart can make tab 1 drop it.
		new MangaDownloadDAO(app).deleteRow(102);
		controller.pause().stop().restart().start().resume();
		waitUntil(() -> tab(library, 1) != null && tab(library, 1).getAdapter() != null
				&& tab(library, 1).getAdapter().getCount() == 2);
		assertEquals("Iron Blade;Sky Pirates;", names(tab(library, 1)));

		// A tab as the framework re-creates it: the no-argument constructor, then the arguments.
		LibraryTab rank = (LibraryTab) Fragment.instantiate(library, LibraryTab.class.getName(),
				new LibraryTab(LibraryTab.TAB_RANK_ID).getArguments());
		// Adding the fragment runs its creation; the title must still match TAB_RANK_TITLE
		// although this instance was made without the id in its constructor.
		manager.beginTransaction().add(rank, null).commitNow();
		assertEquals(LibraryTab.TAB_RANK_TITLE, rank.getTitle());

		shadowOf(library).clickMenuItem(R.id.action_search);
		ActivityController<LibraryActivity> search = Robolectric.buildActivity(LibraryActivity.class,
				shadowOf(library).getNextStartedActivity()).setup();
		// The search form must survive recreation, reloading its list with the search bar still
		// shown.
		search.recreate();
		waitUntil(() -> ((ListView) search.get().findViewById(R.id.list_library_edit)).getAdapter() != null);
		assertEquals(View.VISIBLE, search.get().findViewById(R.id.search_bar_layout).getVisibility());
	}

	@Test
	public void leavingTabsOrEditBeforeTheLoadEndsClosesQuietly() {
		store(101);
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		// From here on, AsyncTask work is queued instead of run; the first library above used the
		// default executor.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		shadowOf(library).clickMenuItem(R.id.action_edit);
		// Edit and tab screens are set up and destroyed while their loads are still queued.
		Robolectric.buildActivity(LibraryActivity.class, shadowOf(library).getNextStartedActivity()).setup().pause().stop().destroy();
		Robolectric.buildActivity(LibraryActivity.class).setup().pause().stop().destroy();
		// Storage is then unmounted, and the queued loads and their main-thread results run
		// against destroyed screens; the test passes if nothing throws.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
