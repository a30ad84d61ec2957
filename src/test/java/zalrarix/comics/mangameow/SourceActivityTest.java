/*
 * Tests SourceActivity's list, where row 0 is the ENGLISH header, 1 is source 8 (Meow Reader), 2
 * is the VIETNAMESE header and 3 is source 12. check tells checked from unchecked by the drawable
 * resource the selection ImageView was made from, and saved reads selected_source.json to see
 * which source id was written. Opening the catalog first leaves source 8 selected; the second test
 * skips it to start with none.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalrarix.comics.mangameow.CatalogActivityTest.text;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import zalrarix.comics.mangameow.activity.SourceActivity;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.FileUtil;

public class SourceActivityTest extends AppTestBase {

	private static SourceActivity open() {
		SourceActivity s = Robolectric.buildActivity(SourceActivity.class).setup().get();
		waitUntil(() -> ((ListView) s.findViewById(R.id.listSource)).getAdapter() != null);
		return s;
	}

	private static View row(SourceActivity s, int position) {
		ListView list = (ListView) s.findViewById(R.id.listSource);
		return list.getAdapter().getView(position, null, list);
	}

	private static int check(SourceActivity s, int position) {
		return shadowOf(((ImageView) row(s, position).findViewById(R.id.imgSelected)).getDrawable()).getCreatedFromResId();
	}

	private static String saved() {
		return FileUtil.readDataFromFileSDcard(null, "selected_source.json");
	}

	@Test
	public void sourcesUnderLanguageHeadersTapSelectsSavesAndRefreshGoesBackToDefault() {
		CatalogActivityTest.startCatalog();
		SourceActivity s = open();
		ListView list = (ListView) s.findViewById(R.id.listSource);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("ENGLISH", text(row(s, 0), R.id.tv_name));
		assertEquals("Meow Reader", text(row(s, 1), R.id.tv_name));
		assertEquals("VIETNAMESE", text(row(s, 2), R.id.tv_name));
		assertEquals(R.drawable.ic_check_box_checked, check(s, 1));
		assertEquals(R.drawable.ic_check_box_unchecked, check(s, 3));

		// A tap on source 12 must switch the selection, save it and move the check mark from row 1
		// to row 3.
		list.performItemClick(null, 3, 3);
		assertEquals(12, ApplicationParams.selectedSource.id);
		assertTrue(saved().contains("\"id\":12"));
		assertEquals(R.drawable.ic_check_box_checked, check(s, 3));
		assertEquals(R.drawable.ic_check_box_unchecked, check(s, 1));

		// Refresh goes back to defaultSource, saved as id 8; back after a change returns result
		// code 2, while in the last test, with nothing changed, back returns RESULT_CANCELED.
		shadowOf(s).clickMenuItem(R.id.action_refresh);
		assertEquals(ApplicationParams.defaultSource, ApplicationParams.selectedSource.name);
		assertTrue(saved().contains("\"id\":8"));
		assertEquals(R.drawable.ic_check_box_checked, check(s, 1));
		s.onBackPressed();
		assertEquals(2, shadowOf(s).getResultCode());
	}

	@Test
	public void aTapWithNoSourceSelectedYetSelectsAndSavesIt() {
		SourceActivity s = open();
		((ListView) s.findViewById(R.id.listSource)).performItemClick(null, 3, 3);
		assertEquals(12, ApplicationParams.selectedSource.id);
		assertTrue(saved().contains("\"id\":12"));
	}

	@Test
	public void tapsOnAHeaderOrTheSelectedSourceChangeNothing() {
		CatalogActivityTest.startCatalog();
		SourceActivity s = open();
		ListView list = (ListView) s.findViewById(R.id.listSource);
		// Header rows 0 and 2 and the already selected row 1 leave source 8 in place.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 1, 1);
		assertEquals(8, ApplicationParams.selectedSource.id);
		s.onBackPressed();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}
}
