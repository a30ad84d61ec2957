/*
 * These tests run CatalogActivity against the stub server and wait on list adapters, because
 * sources and each tab's catalog arrive from background tasks. Small helpers fetch a tab's
 * adapter, build a row view from it, and switch connectivity through the shadow
 * ConnectivityManager. The tests cover first start and caching, the keyword matcher, the
 * storage-permission flow, an offline start followed by a reload on resume, search over all three
 * tabs, and the float-menu and swipe refreshes. Every test starts from the fresh database and
 * cleared shared state that AppTestBase sets up.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.Def;
import zalrarix.comics.mangameow.util.FileUtil;
import zalrarix.comics.mangameow.util.StringMatcher;
import zalrarix.comics.mangameow.util.Util;

public class CatalogActivityTest extends AppTestBase {

	/**
	 * These are the list ids of the ALL, RANK and NEW tabs, in pager order.
	 */
	static final int[] TABS = { R.id.listCatalogAll, R.id.listCatalogRank, R.id.listCatalogNew };

	static CatalogActivity startCatalog() {
		CatalogActivity a = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		// Each tab fills on its own, so the wait lasts until all three have adapters.
		waitUntil(() -> adapter(a, TABS[0]) != null && adapter(a, TABS[1]) != null && adapter(a, TABS[2]) != null);
		return a;
	}

	static ListAdapter adapter(Activity a, int list) {
		ListView view = (ListView) a.findViewById(list);
		// This returns null while the tab's page view has not been created yet.
		return view == null ? null : view.getAdapter();
	}

	static View row(Activity a, int list, int position) {
		// A null convertView makes the adapter inflate and bind a fresh row.
		return adapter(a, list).getView(position, null, (ListView) a.findViewById(list));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void setOnline(Context c, NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
		// A null info means offline, and the default-network flag is set to match so that either
		// way of checking sees the same state.
		shadowOf(cm).setDefaultNetworkActive(info != null);
	}

	@Test
	public void startShowsTheDefaultSourceCatalogInThreeTabs() {
		CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		waitUntil(() -> activity.findViewById(R.id.listCatalogAll) != null
				&& ((ListView) activity.findViewById(R.id.listCatalogAll)).getAdapter() != null);
		ListView all = (ListView) activity.findViewById(R.id.listCatalogAll);

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("ALL", pager.getAdapter().getPageTitle(0).toString().trim());
		assertEquals("RANK", pager.getAdapter().getPageTitle(1).toString().trim());
		assertEquals("NEW", pager.getAdapter().getPageTitle(2).toString().trim());
		// The default source name resolves to the source with id 8 in the server's list, which
		// holds 4 catalog entries.
		assertEquals(8, ApplicationParams.selectedSource.id);
		assertEquals(4, all.getAdapter().getCount());
		assertNotNull(ApplicationParams.supportedSources);
		// RANK entries are ordered by ascending rank, checked here on the first two.
		assertTrue(ApplicationParams.categoryTab2Entries.get(0).rank <= ApplicationParams.categoryTab2Entries.get(1).rank);

		// rows: name, author, chapters, source, age, lock; RANK numbered; sources and selection cached
		waitUntil(() -> adapter(activity, TABS[1]) != null && adapter(activity, TABS[2]) != null);
		View iron = row(activity, TABS[0], 0);
		assertEquals("IRON BLADE", text(iron, R.id.tv_titile));
		assertEquals("Aki Tanaka", text(iron, R.id.tv_author));
		assertEquals("3", text(iron, R.id.tv_total_chapter));
		assertEquals("Meow Reader", text(iron, R.id.tv_published));
		// The age text is a single count and unit plus " ago"; the pattern accepts both "1 day"
		// and "N days".
		assertTrue(text(iron, R.id.tv_date).matches("\\d+ days? ago"));
		assertEquals(View.INVISIBLE, iron.findViewById(R.id.imgLock).getVisibility());
		assertEquals(View.VISIBLE, row(activity, TABS[0], 1).findViewById(R.id.imgLock).getVisibility());
		// RANK titles carry their position as a "1. " prefix, and every title is upper-cased.
		assertEquals("1. MOONLIT GARDEN", text(row(activity, TABS[1], 0), R.id.tv_titile));
		assertEquals("OFFICE CATS", text(row(activity, TABS[2], 0), R.id.tv_titile));
		assertTrue(new File(Util.getDataCacheDir(), "sources.json").length() > 0);
		// Both the source list and the chosen source are written to the cache, the latter as JSON
		// holding id 8.
		assertTrue(FileUtil.readDataFromFileSDcard(app, "selected_source.json").contains("\"id\":8"));

		// a recycled row bound to an entry with no author gets that entry's other fields
		((CatalogEntry) all.getAdapter().getItem(1)).authors.clear();
		// Rebinding the old Iron Blade row as convertView checks that every field is overwritten:
		// the author goes empty, the chapter count becomes 2 and the lock becomes visible.
		all.getAdapter().getView(1, iron, all);
		assertEquals("", text(iron, R.id.tv_author));
		assertEquals("2", text(iron, R.id.tv_total_chapter));
		assertEquals(View.VISIBLE, iron.findViewById(R.id.imgLock).getVisibility());
	}

	@Test
	public void stringMatcherFindsAKeywordAfterAPartialMatchAndTakesAnEmptyOne() {
		// In "abac" the first "a" matches and the "b" fails; the match must then resume and find
		// "ac" at index 2.
		assertTrue(StringMatcher.match("abac", "ac"));
		assertFalse(StringMatcher.match("abab", "ac"));
		// An empty keyword matches any text.
		assertTrue(StringMatcher.match("moon", ""));
	}

	@Test
	public void deniedPermissionShowsDeniedPageWhoseButtonAsksAgain() {
		String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		shadowOf(app).denyPermissions(perms);
		CatalogActivity a = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.PermissionsRequest first = sa.getLastRequestedPermission();
		// The activity asks for the storage permission with request code 112.
		assertEquals(112, first.requestCode);

		// A denial shows the denied page and loads no sources.
		a.onRequestPermissionsResult(112, perms, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(View.VISIBLE, a.findViewById(R.id.denied_page).getVisibility());
		assertNull(ApplicationParams.sourceData);

		a.findViewById(R.id.button_allow_permission).performClick();
		// The allow button sends a new request instead of reusing the first one.
		assertNotSame(first, sa.getLastRequestedPermission());
		a.onRequestPermissionsResult(112, perms, new int[] { PackageManager.PERMISSION_GRANTED });
		// Once the permission is granted, the activity finishes and starts itself again.
		assertTrue(a.isFinishing());
		assertEquals(CatalogActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineStartShowsDialogUsesFirstCachedSourceAndReloadsOnceOnResume() {
		// With firtInstallApp false and both cache files written, the offline start reads its data
		// from the cache.
		app.getSharedPreferences(Def.SHARE_REF_NAME, 0).edit().putBoolean("firtInstallApp", false).commit();
		FileUtil.writeStringToSDCard(app, "sources.json", "{\"source\":[{\"id\":12,\"name\":\"Cat Tales\",\"language\":\"vi\"}]}");
		// Id 99 is not in the single cached source, so the activity falls back to the first cached
		// source, id 12.
		FileUtil.writeStringToSDCard(app, "selected_source.json", "{\"id\":99}");
		// The current network info is saved so the test can go back online later.
		NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setOnline(app, null);

		ActivityController<CatalogActivity> c = Robolectric.buildActivity(CatalogActivity.class).setup();
		assertEquals(app.getString(R.string.message_internet_require),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		waitUntil(() -> ((ViewPager) c.get().findViewById(R.id.viewPager)).getAdapter() != null);
		assertEquals(12, ApplicationParams.selectedSource.id);
		assertEquals(1, ApplicationParams.sourceData.size());

		setOnline(app, online);
		// Back online, the resume reloads: the server's two sources replace the cached one,
		// selection stays on 12, and ALL shows that source's 3 entries.
		c.pause().resume();
		waitUntil(() -> ApplicationParams.sourceData.size() == 2 && adapter(c.get(), TABS[0]) != null);
		assertEquals(12, ApplicationParams.selectedSource.id);
		assertEquals(3, adapter(c.get(), TABS[0]).getCount());

		// A second pause and resume shows no new progress dialog, so the reload runs only once.
		Dialog progress = ShadowDialog.getLatestDialog();
		c.pause().resume();
		assertTrue(progress == ShadowDialog.getLatestDialog());

		// the search filters the tabs whose first load failed
		waitUntil(() -> adapter(c.get(), TABS[1]) != null && adapter(c.get(), TABS[2]) != null);
		c.get().inputSearch.setText("con");
		waitUntil(() -> adapter(c.get(), TABS[0]).getCount() == 1 && adapter(c.get(), TABS[1]).getCount() == 1
				&& adapter(c.get(), TABS[2]).getCount() == 1);
	}

	@Test
	public void searchFiltersEveryTabByNameOrAuthorAndCloseClearsIt() {
		CatalogActivity a = startCatalog();
		View bar = a.findViewById(R.id.search_bar_layout);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(a).clickMenuItem(R.id.action_search);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Each query must leave the same count in all three tabs. "aki" matches the author of two
		// entries, and "Moon Lit" still finds the one entry named Moonlit Garden. "zzz" finds
		// nothing, and a blank query keeps all 4.
		String[] queries = { "aki", "Moon Lit", "zzz", "  " };
		int[] counts = { 2, 1, 0, 4 };
		for (int q = 0; q < queries.length; q++) {
			// Copying the count into a local lets the lambda capture a value that does not change
			// between passes.
			int n = counts[q];
			a.inputSearch.setText(queries[q]);
			waitUntil(() -> adapter(a, TABS[0]).getCount() == n && adapter(a, TABS[1]).getCount() == n
					&& adapter(a, TABS[2]).getCount() == n);
		}

		// Close hides the bar, empties the field and restores the full lists.
		a.findViewById(R.id.close_button).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("", a.inputSearch.getText().toString());
		waitUntil(() -> adapter(a, TABS[0]).getCount() == 4 && adapter(a, TABS[2]).getCount() == 4);
	}

	@Test
	public void floatMenuRefreshReloadsAndSwipeReloadsOneTab() throws Exception {
		CatalogActivity a = startCatalog();
		View container = a.findViewById(R.id.float_menu_container);
		shadowOf(a).clickMenuItem(R.id.action_more);
		assertEquals(View.VISIBLE, container.getVisibility());
		ListView menu = (ListView) a.findViewById(R.id.float_menu);

		ListAdapter[] old = { adapter(a, TABS[0]), adapter(a, TABS[1]), adapter(a, TABS[2]) };
		// Item 1 of the float menu is refresh; clearing sourceData lets the wait see the sources
		// reloaded, and each tab must get a new adapter.
		ApplicationParams.sourceData = null;
		menu.performItemClick(null, 1, 1);
		assertEquals(View.GONE, container.getVisibility());
		waitUntil(() -> ApplicationParams.sourceData != null && adapter(a, TABS[0]) != old[0]
				&& adapter(a, TABS[1]) != old[1] && adapter(a, TABS[2]) != old[2]);

		ListAdapter all = adapter(a, TABS[0]), rank = adapter(a, TABS[1]);
		// The swipe listener is private inside SwipeRefreshLayout, so it is read by reflection
		// from the RANK list's parent and called directly.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		SwipeRefreshLayout.OnRefreshListener swipe = (SwipeRefreshLayout.OnRefreshListener) f
				.get(((View) a.findViewById(TABS[1]).getParent()));
		swipe.onRefresh();
		waitUntil(() -> adapter(a, TABS[1]) != rank);
		// A swipe on RANK replaces only that tab's adapter, and ALL keeps the same instance.
		assertEquals(4, adapter(a, TABS[1]).getCount());
		assertTrue(all == adapter(a, TABS[0]));

		setOnline(a, null);
		ListAdapter rank2 = adapter(a, TABS[1]);
		// An offline swipe shows a toast, turns the refresh spinner off and leaves the adapter
		// unchanged.
		swipe.onRefresh();
		assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
		assertFalse(((SwipeRefreshLayout) a.findViewById(TABS[1]).getParent()).isRefreshing());
		assertTrue(rank2 == adapter(a, TABS[1]));
	}
}
