/*
 * Robolectric tests for FavoriteActivity in its tabbed, edit and search forms. Each test first
 * favorites three catalog books through their detail screens, using BookDetailActivityTest
 * helpers. The edit and search forms are separate FavoriteActivity instances built from the intent
 * that the tabbed form starts from its menu. The checks read row titles from the list adapters,
 * and use waitUntil wherever a reload happens after a delete, a restart or a filter change.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalrarix.comics.mangameow.BookDetailActivityTest.openFromCatalog;
import static zalrarix.comics.mangameow.BookDetailActivityTest.page;
import static zalrarix.comics.mangameow.BookDetailActivityTest.text;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionBarContextView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.activity.FavoriteActivity;
import zalrarix.comics.mangameow.adapter.FavLibAdapter;
import zalrarix.comics.mangameow.data.BookFavoriteDAO;
import zalrarix.comics.mangameow.util.ApplicationParams;

public class FavoriteActivityTest extends AppTestBase {

	/** Taps the favorite icon on the detail of each named catalog row, in this order. */
	private static void addFavorites() {
		for (String name : new String[] { "Sky Pirates", "Iron Blade", "Office Cats" }) {
			page(openFromCatalog(name), 0).findViewById(R.id.img_link_favorite).performClick();
		}
	}

	/**
	 * instantiateItem returns the fragment that the pager holds for that index, so its favorite
	 * list can be read without swiping to it.
	 */
	private static ListView tab(FavoriteActivity activity, int index) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, index);
		return (ListView) tab.getView().findViewById(R.id.list_favorite);
	}

	/**
	 * Builds each row's view from the adapter and joins the titles with commas. A missing adapter
	 * gives an empty string, so callers can compare before a load ends.
	 */
	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.append(i > 0 ? "," : "").append(text(list.getAdapter().getView(i, null, list), R.id.title));
		}
		return names.toString();
	}

	/**
	 * Clicks the menu item, builds a new FavoriteActivity from the intent it started, and waits
	 * until the edit list has an adapter.
	 */
	private static FavoriteActivity openMode(FavoriteActivity tabs, int action) {
		shadowOf(tabs).clickMenuItem(action);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		FavoriteActivity mode = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
		ListView list = (ListView) mode.findViewById(R.id.list_favorite_edit);
		waitUntil(() -> list.getAdapter() != null);
		return mode;
	}

	private static String modeTitle(FavoriteActivity mode) {
		return ((ActionBarContextView) mode.findViewById(R.id.action_mode_bar)).getTitle().toString();
	}

	@Test
	public void tabsSortFavoritesAndRowOpensDetailAsRecent() {
		addFavorites();
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
		FavoriteActivity tabs = controller.get();
		waitUntil(() -> tab(tabs, 2).getAdapter() != null && tab(tabs, 0).getAdapter() != null);
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPager);
		assertEquals("NAME", pager.getAdapter().getPageTitle(0).toString().trim());
		// The tabs order the three books differently. Tab 0 is alphabetical by name. Tab 2 is the
		// reverse of the order they were added in (Sky Pirates, Iron Blade, Office Cats).
		assertEquals("Iron Blade,Office Cats,Sky Pirates", names(tab(tabs, 0)));
		assertEquals("Iron Blade,Sky Pirates,Office Cats", names(tab(tabs, 1)));
		assertEquals("Office Cats,Iron Blade,Sky Pirates", names(tab(tabs, 2)));

		// Row 2 of the name tab is Sky Pirates. Its intent must carry IsRecent set to true.
		tab(tabs, 0).performItemClick(null, 2, 2);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("IsRecent", false));
		View summary = page(BookDetailActivityTest.open(intent), 0);
		assertEquals("Sky Pirates", text(summary, R.id.tv_titile));
		summary.findViewById(R.id.img_link_favorite).performClick();
		// Tapping the icon on an already favorited book removes it, so the lookup for book 101
		// returns null.
		assertNull(new BookFavoriteDAO(app).getBookFavoriteByBookId(101));

		// A stop and restart must reload the tabs from the database, dropping the removed book.
		controller.pause().stop().restart().resume();
		waitUntil(() -> tab(tabs, 1).getAdapter().getCount() == 2);
		assertEquals("Iron Blade,Office Cats", names(tab(tabs, 0)));
	}

	@Test
	public void editModeDeletesSelectedRowsAndTabsShowWhatRemains() {
		addFavorites();
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
		FavoriteActivity edit = openMode(controller.get(), R.id.action_edit);
		ListView list = (ListView) edit.findViewById(R.id.list_favorite_edit);
		assertEquals("0 selected", modeTitle(edit));
		Object first = list.getAdapter().getItem(0);
		edit.findViewById(R.id.action_delete).performClick();
		// A delete with nothing selected still reloads the list. The check waits for a new first
		// item object, then confirms that all three favorites remain.
		waitUntil(() -> list.getAdapter().getItem(0) != first);
		assertEquals(3, new BookFavoriteDAO(app).getCountFavorites());

		edit.findViewById(R.id.action_select_all).performClick();
		assertEquals("3 selected", modeTitle(edit));
		// A second select-all clears the selection again.
		edit.findViewById(R.id.action_select_all).performClick();
		assertEquals("0 selected", modeTitle(edit));
		list.performItemClick(null, 0, 0);
		assertEquals("1 selected", modeTitle(edit));
		edit.findViewById(R.id.action_delete).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("Iron Blade,Office Cats", names(list));
		assertEquals(2, new BookFavoriteDAO(app).getCountFavorites());

		// Closing the action mode finishes the edit form. The tabbed form then shows the two books
		// that remain once it restarts.
		edit.findViewById(R.id.action_mode_close_button).performClick();
		assertTrue(edit.isFinishing());
		controller.pause().stop().restart().resume();
		waitUntil(() -> tab(controller.get(), 2).getAdapter().getCount() == 2);
		assertEquals("Office Cats,Iron Blade", names(tab(controller.get(), 2)));
	}

	@Test
	public void searchModeFiltersByNameAndOpensDetail() {
		addFavorites();
		FavoriteActivity search = openMode(Robolectric.buildActivity(FavoriteActivity.class).setup().get(), R.id.action_search);
		ListView list = (ListView) search.findViewById(R.id.list_favorite_edit);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_bar_layout).getVisibility());
		EditText input = (EditText) search.findViewById(R.id.search_bar);
		// Matching ignores case: "PIR" finds Sky Pirates, and "office" below finds Office Cats. An
		// empty query brings back all three.
		input.setText("PIR");
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Sky Pirates", names(list));
		input.setText("zzz");
		waitUntil(() -> list.getAdapter().getCount() == 0);
		input.setText("");
		waitUntil(() -> list.getAdapter().getCount() == 3);
		input.setText("office");
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// The check state follows the filtered rows.
		((FavLibAdapter) list.getAdapter()).selectAllClicked();
		assertEquals("Office Cats", ((FavLibAdapter) list.getAdapter()).getAllSelectedItems().get(0).name);

		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("IsRecent", false));
		// The row click also sets selectedManga to the clicked book.
		assertEquals("Office Cats", ApplicationParams.selectedManga.name);
		search.findViewById(R.id.close_button).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void tabsAndEditSurviveRecreationAndTabsShowAgainAfterTheirContainer() {
		addFavorites();
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
		shadowOf(controller.get()).clickMenuItem(R.id.action_edit);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		// The edit intent is captured before recreation, so it can still be used after the tabbed
		// form is rebuilt.
		controller.recreate();
		FavoriteActivity tabs = controller.get();
		waitUntil(() -> tab(tabs, 1).getAdapter() != null);
		assertEquals("Iron Blade,Sky Pirates,Office Cats", names(tab(tabs, 1)));

		FragmentManager manager = tabs.getSupportFragmentManager();
		Fragment container = manager.findFragmentById(R.id.fragment_container);
		// After the container fragment is detached and attached again, the pager must hold all
		// three tab pages again.
		manager.beginTransaction().detach(container).commitNow();
		manager.beginTransaction().attach(container).commitNow();
		assertEquals(3, ((ViewPager) tabs.findViewById(R.id.viewPager)).getChildCount());

		ActivityController<FavoriteActivity> edit = Robolectric.buildActivity(FavoriteActivity.class, intent).setup();
		// A recreated edit form reloads its list and starts with nothing selected.
		edit.recreate();
		waitUntil(() -> ((ListView) edit.get().findViewById(R.id.list_favorite_edit)).getAdapter() != null);
		assertEquals("0 selected", modeTitle(edit.get()));
	}

	@Test
	public void leavingEditOrSearchBeforeTheLoadEndsClosesQuietly() {
		addFavorites();
		FavoriteActivity tabs = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// The paused executor holds the AsyncTask work. Each edit or search form is destroyed
		// while its load is still pending.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		for (int action : new int[] { R.id.action_edit, R.id.action_search }) {
			shadowOf(tabs).clickMenuItem(action);
			Robolectric.buildActivity(FavoriteActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().pause().stop().destroy();
		}
		// The held loads then finish, and their results reach the main looper after their
		// activities are gone. The test passes when nothing throws.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
