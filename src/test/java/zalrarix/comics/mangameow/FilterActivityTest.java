/*
 * Robolectric tests for FilterActivity opened from the catalog. They check that applying a status
 * and genres reloads every catalog tab with only the matching entries. They also check that
 * leaving after a source change reloads the new source, without applying the unsaved filter.
 * openFilter must run before apply, because the request it stores is what apply sends back to the
 * catalog.
 */
package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalrarix.comics.mangameow.CatalogActivityTest.TABS;
import static zalrarix.comics.mangameow.CatalogActivityTest.adapter;
import static zalrarix.comics.mangameow.CatalogActivityTest.row;
import static zalrarix.comics.mangameow.CatalogActivityTest.text;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.activity.FilterActivity;
import zalrarix.comics.mangameow.activity.SourceActivity;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.util.ApplicationParams;

public class FilterActivityTest extends AppTestBase {

	/**
	 * Holds the most recent filter request from openFilter. apply and the second test reuse its
	 * intent when delivering the result back to the catalog.
	 */
	private IntentForResult request;

	/**
	 * The filter opens from the first entry of the floating "more" menu. Its request code must be
	 * REQUEST_FILTER.
	 */
	private FilterActivity openFilter(CatalogActivity c) {
		shadowOf(c).clickMenuItem(R.id.action_more);
		ListView menu = (ListView) c.findViewById(R.id.float_menu);
		menu.performItemClick(null, 0, 0);
		request = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(CatalogActivity.REQUEST_FILTER, request.requestCode);
		return Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
	}

	/**
	 * After the click, the filter must finish with RESULT_REFRESH_DATA. The test then hands that
	 * result to the catalog and waits until the first tab has a new adapter. It also waits until
	 * all three tabs show exactly the given count.
	 */
	private void apply(CatalogActivity c, FilterActivity f, int count) {
		f.findViewById(R.id.btn_apply).performClick();
		assertTrue(f.isFinishing());
		assertEquals(CatalogActivity.RESULT_REFRESH_DATA, shadowOf(f).getResultCode());
		Object old = adapter(c, TABS[0]);
		shadowOf(c).receiveResult(request.intent, shadowOf(f).getResultCode(), null);
		// The check on a new adapter object stops an unchanged list with the same count from
		// ending the wait.
		waitUntil(() -> adapter(c, TABS[0]) != old && adapter(c, TABS[0]).getCount() == count
				&& adapter(c, TABS[1]).getCount() == count && adapter(c, TABS[2]).getCount() == count);
	}

	@Test
	public void applyingStatusAndGenresShowsOnlyMatchingEntries() {
		CatalogActivity c = CatalogActivityTest.startCatalog();
		FilterActivity f = openFilter(c);
		assertEquals("Meow Reader", ((TextView) f.findViewById(R.id.tv_source)).getText().toString());
		ListView genres = (ListView) f.findViewById(R.id.list_genres);
		assertEquals(5, genres.getAdapter().getCount());
		assertEquals("Fantasy", genres.getAdapter().getItem(3));

		f.findViewById(R.id.radio_status_completed).performClick();
		// Status completed plus genre row 3, Fantasy, leaves one entry. The stored genre id is 4,
		// so the ids are not the row positions.
		genres.performItemClick(null, 3, 3);
		apply(c, f, 1);
		assertEquals(1, ApplicationParams.selectedCatalogStatus);
		assertEquals(4, ApplicationParams.genresFilter.get(0).id);
		assertEquals("IRON BLADE", text(row(c, TABS[0], 0), R.id.tv_titile));

		// the dialog shows the current filter; completed Comedy matches nothing
		f = openFilter(c);
		// The reopened filter shows genre 3 as checked. The test unchecks it and picks row 2,
		// which stores id 3 and matches nothing.
		genres = (ListView) f.findViewById(R.id.list_genres);
		assertTrue(genres.isItemChecked(3));
		genres.performItemClick(null, 3, 3);
		genres.performItemClick(null, 2, 2);
		apply(c, f, 0);
		assertEquals(3, ApplicationParams.genresFilter.get(0).id);
	}

	@Test
	public void closingWithoutApplyingAfterASourceChangeLoadsTheNewSourceOnly() {
		CatalogActivity c = CatalogActivityTest.startCatalog();
		FilterActivity f = openFilter(c);
		f.findViewById(R.id.radio_status_completed).performClick();
		((ListView) f.findViewById(R.id.list_genres)).performItemClick(null, 0, 0);

		f.findViewById(R.id.box_source).performClick();
		IntentForResult toSource = shadowOf(f).getNextStartedActivityForResult();
		assertEquals(SourceActivity.class.getName(), toSource.intent.getComponent().getClassName());
		SourceActivity s = Robolectric.buildActivity(SourceActivity.class, toSource.intent).setup().get();
		ListView sources = (ListView) s.findViewById(R.id.listSource);
		waitUntil(() -> sources.getAdapter() != null);
		// Choosing source row 3 and going back returns the pick. The filter then shows that
		// source's name and its three genres.
		sources.performItemClick(null, 3, 3);
		s.onBackPressed();
		shadowOf(f).receiveResult(toSource.intent, shadowOf(s).getResultCode(), null);
		assertEquals(ApplicationParams.sourceData.get(1).name,
				((TextView) f.findViewById(R.id.tv_source)).getText().toString());
		assertEquals(3, ((ListView) f.findViewById(R.id.list_genres)).getAdapter().getCount());

		// status and genres stay unapplied; the catalog reloads the new source, whose rows open
		f.onBackPressed();
		// Leaving with back keeps the saved status at 0 and the saved genre filter empty, even
		// though completed and a genre were picked before the source change.
		assertTrue(f.isFinishing());
		assertEquals(0, ApplicationParams.selectedCatalogStatus);
		assertTrue(ApplicationParams.genresFilter.isEmpty());
		Object old = adapter(c, TABS[0]);
		// The result from back still makes the catalog reload, this time with the new source's
		// three rows.
		shadowOf(c).receiveResult(request.intent, shadowOf(f).getResultCode(), null);
		waitUntil(() -> adapter(c, TABS[0]) != old && adapter(c, TABS[0]).getCount() == 3);
		CatalogEntry first = (CatalogEntry) adapter(c, TABS[0]).getItem(0);
		assertEquals("Hiệp Sĩ Mèo", first.name);
		((ListView) c.findViewById(TABS[0])).performItemClick(null, 0, 0);
		BookDetailActivityTest.open(shadowOf(c).getNextStartedActivity());
		waitUntil(() -> ApplicationParams.selectedManga != null);
		// Opening the first row must load the book with that row's id.
		assertEquals(first.id, ApplicationParams.selectedManga.id);
	}
}
