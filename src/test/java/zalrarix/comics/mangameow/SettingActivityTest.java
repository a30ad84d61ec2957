/*
 * Tests SettingActivity's settings list under Robolectric by tapping rows by position: 0 shows the
 * storage used, 1 starts a feedback email, 2 opens the about page, 3 opens the store listing and 4
 * resets the app. start waits until no shown dialog is still showing, so each test works on the
 * list after the dialogs of setup have closed. storageRow renders row 0 fresh to read its value
 * text.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.activity.SettingActivity;
import zalrarix.comics.mangameow.data.BookFavoriteDAO;
import zalrarix.comics.mangameow.data.MangaRecentDAO;
import zalrarix.comics.mangameow.entry.BookFavoriteDb;
import zalrarix.comics.mangameow.entry.RecentMangaDb;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.DefUrl;
import zalrarix.comics.mangameow.util.Util;

public class SettingActivityTest extends AppTestBase {

	private SettingActivity start() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		return activity;
	}

	private static String storageRow(SettingActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list_settings);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_value)).getText().toString();
	}

	private static void tap(SettingActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list_settings);
		list.performItemClick(null, position, position);
	}

	@Test
	public void storageRowShowsTheAppFolderSize() throws Exception {
		// An empty cache reads "0 byte"; 3072 bytes in a nested folder give 3072 / 1024 = 3,
		// formatted with %.02f in the default locale, so the size counts subfolders, and a new
		// activity is started to measure again.
		assertEquals("0 byte", storageRow(start()));
		File dir = new File(Util.getCacheDir(), "books1");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "1.png"))) {
			out.write(new byte[3072]);
		}
		assertEquals(String.format("%.02f Kb", 3f), storageRow(start()));
	}

	@Test
	public void feedbackAboutAndRateStartTheirIntents() throws Exception {
		SettingActivity activity = start();
		tap(activity, 1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());

		tap(activity, 2);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals(DefUrl.URL_ABOUT, about.getDataString());
		// Besides the intent's URL, the address itself must answer HTTP 200.
		assertEquals(200, ((HttpURLConnection) new URL(DefUrl.URL_ABOUT).openConnection()).getResponseCode());

		// With activity checking on, nothing resolves the market URI on the first tap, so nothing
		// starts and the couldnt_launch_market toast shows; registering a ResolveInfo for that
		// exact intent lets the second tap start it.
		shadowOf(app).checkActivities(true);
		tap(activity, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "store.Market";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		tap(activity, 3);
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void resetClearsDataFolderAndClosesCatalog() {
		// The catalog screen is opened first so that categoryTab1Entries and selectedSource are
		// filled and there is an activity for the reset to finish.
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		waitUntil(() -> ApplicationParams.categoryTab1Entries != null && ApplicationParams.selectedSource != null);
		BookFavoriteDb favorite = new BookFavoriteDb();
		favorite.setBookId(1);
		new BookFavoriteDAO(app).createBookFavorite(favorite);
		RecentMangaDb recent = new RecentMangaDb();
		recent.setMangaId(1);
		recent.setReadDate(new Date());
		new MangaRecentDAO(app).createMangaRecent(recent);
		assertTrue(Util.getCacheDir().exists());

		SettingActivity activity = start();
		// Reset must finish both this screen and the catalog, null both statics, empty the
		// favorite and recent tables and remove the cache folder, whose removal is waited for
		// rather than checked at once.
		tap(activity, 4);
		waitUntil(activity::isFinishing);
		assertTrue(catalog.isFinishing());
		assertNull(ApplicationParams.categoryTab1Entries);
		assertNull(ApplicationParams.selectedSource);
		assertEquals(0, new BookFavoriteDAO(app).getCountFavorites());
		assertEquals(0, new MangaRecentDAO(app).getAllRecentManga().size());
		waitUntil(() -> !Util.getCacheDir().exists());
		assertFalse(Util.getCacheDir().exists());
	}
}
