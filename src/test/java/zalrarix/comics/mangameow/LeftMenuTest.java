/*
 * Drives the toolbar's home button on several screens to check the popup side menu it opens. Each
 * row starts its screen, a second press closes the popup, the purchase row hides once the paid
 * flag is stored, and an open catalog search blocks the menu. Both tests reach the popup only
 * through clickHome, which returns whatever popup the shadow application recorded last.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.activity.DownloadingActivity;
import zalrarix.comics.mangameow.activity.FavoriteActivity;
import zalrarix.comics.mangameow.activity.LibraryActivity;
import zalrarix.comics.mangameow.activity.PurchaseActivity;
import zalrarix.comics.mangameow.activity.RecentActivity;
import zalrarix.comics.mangameow.activity.SettingActivity;
import zalrarix.comics.mangameow.activity.SupportedWebsiteActivity;
import zalrarix.comics.mangameow.util.Def;

public class LeftMenuTest extends AppTestBase {

	/**
	 * Menu rows in adapter order: row i must start TARGETS.get(i), so changing the menu's order or
	 * length means changing this list, whose size of eight is also the expected row count.
	 */
	private static final List<Class<?>> TARGETS = Arrays.asList(CatalogActivity.class, FavoriteActivity.class,
			LibraryActivity.class, RecentActivity.class, DownloadingActivity.class, SettingActivity.class,
			SupportedWebsiteActivity.class, PurchaseActivity.class);

	/**
	 * Clicks every ImageButton child of the toolbar, which is how the navigation icon appears,
	 * then returns the latest popup recorded; that may be an older popup, or null if no popup has
	 * been raised.
	 */
	private PopupWindow clickHome(Activity activity) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		return shadowOf(app).getLatestPopupWindow();
	}

	private static ListView menuList(PopupWindow popup) {
		return (ListView) popup.getContentView().findViewById(R.id.listMenu);
	}

	@Test
	public void homeButtonOpensTheMenuAndATapOpensThatScreen() {
		for (Class<? extends Activity> screen : Arrays.asList(SettingActivity.class, PurchaseActivity.class,
				RecentActivity.class, DownloadingActivity.class, FavoriteActivity.class, LibraryActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			PopupWindow popup = clickHome(activity);
			assertTrue(screen.getSimpleName(), popup.isShowing());
			ListView list = menuList(popup);
			assertEquals(TARGETS.size(), list.getAdapter().getCount());
			for (int i = 0; i < TARGETS.size(); i++) {
				// Null view, with position and id both i; getNextStartedActivity consumes the
				// intent, so each pass checks only the start made by this click.
				list.performItemClick(null, i, i);
				assertEquals(TARGETS.get(i).getName(),
						shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			}
			// The home button toggles, so the same popup must now be hidden.
			clickHome(activity);
			assertFalse(popup.isShowing());
		}
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = menuList(clickHome(activity));
		// Builds the last row, index 7, directly from the adapter rather than reading it from the
		// list.
		View last = list.getAdapter().getView(TARGETS.size() - 1, null, list);
		assertEquals(activity.getString(R.string.menu_purchase),
				((TextView) last.findViewById(R.id.menu_label)).getText().toString());
		assertEquals(View.VISIBLE, last.getVisibility());
		// commit writes synchronously; a freshly built last row must now be GONE, showing that the
		// adapter reads the flag on each getView, while row 0 stays visible.
		app.getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE).edit().putBoolean("HAS_USER_PAID", true).commit();
		assertEquals(View.GONE, list.getAdapter().getView(TARGETS.size() - 1, null, list).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).getVisibility());
	}

	@Test
	public void catalogSearchBlocksTheMenuUntilClosed() {
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		waitUntil(() -> catalog.findViewById(R.id.listCatalogAll) != null
				&& ((ListView) catalog.findViewById(R.id.listCatalogAll)).getAdapter() != null);
		shadowOf(catalog).clickMenuItem(R.id.action_search);
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.search_bar_layout).getVisibility());
		PopupWindow popup = clickHome(catalog);
		// Either no popup was raised or the one returned is closed while the search bar is up.
		assertTrue(popup == null || !popup.isShowing());
		catalog.findViewById(R.id.close_button).performClick();
		assertTrue(clickHome(catalog).isShowing());
	}
}
