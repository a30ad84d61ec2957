/*
 * Tests the supported-site list: four rows with a language header at positions 0 and 2. A header
 * tap shows no dialog, and a site tap asks to copy the site's url; No leaves the clipboard empty,
 * while Yes fills it and shows a toast.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static zalrarix.comics.mangameow.CatalogActivityTest.text;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import zalrarix.comics.mangameow.activity.SupportedWebsiteActivity;
import zalrarix.comics.mangameow.util.ApplicationParams;

public class SupportedWebsiteActivityTest extends AppTestBase {

	@Test
	public void sitesUnderLanguageHeadersAndYesCopiesTheUrl() {
		CatalogActivityTest.startCatalog();
		SupportedWebsiteActivity w = Robolectric.buildActivity(SupportedWebsiteActivity.class).setup().get();
		ListView list = (ListView) w.findViewById(R.id.list_sources);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("ENGLISH", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
		assertEquals("Meow Reader", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
		ClipboardManager clipboard = (ClipboardManager) w.getSystemService(Context.CLIPBOARD_SERVICE);

		// No dialog has been shown yet in this test, so a null latest dialog means the header tap
		// opened none.
		list.performItemClick(null, 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Header rows are not in supportedSources, so list position 1 is index 0 and position 3 is
		// index 1.
		String url8 = ApplicationParams.supportedSources.get(0).url;
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Copy '" + url8 + "' to Clipboard?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertFalse(clipboard.hasPrimaryClip());

		String url12 = ApplicationParams.supportedSources.get(1).url;
		list.performItemClick(null, 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> clipboard.hasPrimaryClip());
		assertEquals(url12, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());
	}
}
