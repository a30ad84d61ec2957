package zalrarix.comics.mangameow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.util.ApplicationParams;

public class CatalogActivityTest extends AppTestBase {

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
		assertEquals(8, ApplicationParams.selectedSource.id);
		assertEquals(4, all.getAdapter().getCount());
		assertNotNull(ApplicationParams.supportedSources);
		assertTrue(ApplicationParams.categoryTab2Entries.get(0).r <= ApplicationParams.categoryTab2Entries.get(1).r);
	}
}
