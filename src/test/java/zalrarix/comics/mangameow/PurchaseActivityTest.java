/*
 * Checks the purchase screen and the HAS_USER_PAID flag it reads from shared preferences. Without
 * a payment, the buy button stays usable, the catalog shows its ads and the free limits hold. A
 * stored true marks the purchase complete, disables the button and hides the catalog's ads.
 * startCatalog waits for the catalog list's adapter so the catalog has finished its setup before
 * its views are read.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.activity.PurchaseActivity;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.Def;

public class PurchaseActivityTest extends AppTestBase {

	private SharedPreferences prefs() {
		return app.getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE);
	}

	private CatalogActivity startCatalog() {
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		waitUntil(() -> catalog.findViewById(R.id.listCatalogAll) != null
				&& ((ListView) catalog.findViewById(R.id.listCatalogAll)).getAdapter() != null);
		return catalog;
	}

	@Test
	public void buyingIsAnsweredUnpaidAndLimitsAndAdsStay() {
		PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		View buy = activity.findViewById(R.id.btnBuyNow);
		TextView status = (TextView) activity.findViewById(R.id.tvStatus);
		assertEquals(View.GONE, status.getVisibility());
		// A click with no payment completing shows the not-completed status, keeps the button
		// enabled and stores nothing.
		buy.performClick();
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(activity.getString(R.string.purchase_not_completed), status.getText().toString());
		assertTrue(buy.isEnabled());
		assertFalse(prefs().getBoolean("HAS_USER_PAID", false));

		CatalogActivity catalog = startCatalog();
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.adView).getVisibility());
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.startAppBanner).getVisibility());
		// Limits held for an unpaid user: at most 4 downloads and 3 favourites.
		assertEquals(4, ApplicationParams.maxDownloadItem);
		assertEquals(3, ApplicationParams.totalFavoriteItem);
	}

	@Test
	public void aPaidUserSeesTheFullVersionAndNoAds() {
		// Set before any screen starts, so both activities see the paid state during their setup.
		prefs().edit().putBoolean("HAS_USER_PAID", true).commit();
		PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		TextView status = (TextView) activity.findViewById(R.id.tvStatus);
		assertEquals(activity.getString(R.string.purchase_completed), status.getText().toString());
		assertFalse(activity.findViewById(R.id.btnBuyNow).isEnabled());

		CatalogActivity catalog = startCatalog();
		assertEquals(View.GONE, catalog.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, catalog.findViewById(R.id.startAppBanner).getVisibility());
	}
}
