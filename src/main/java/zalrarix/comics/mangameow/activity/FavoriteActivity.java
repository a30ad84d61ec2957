package zalrarix.comics.mangameow.activity;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.fragment.favorite.FavoriteEdit;
import zalrarix.comics.mangameow.fragment.favorite.FavoriteScreenContainer;

/**
 * The favorite screen: FavoriteScreenContainer's tabs, or FavoriteEdit in edit and search mode.
 */
public class FavoriteActivity extends BookListActivity {
	private FavoriteScreenContainer container;

	@Override
	protected Fragment createTabs() {
		container = new FavoriteScreenContainer();
		return container;
	}

	@Override
	protected Fragment createEdit(boolean isSearch, RelativeLayout searchBarLayout) {
		return new FavoriteEdit(isSearch, searchBarLayout);
	}

	@Override
	protected void refreshTabs() {
		container.refresh();
	}

	@Override
	protected int getCurrentTitleActivity() {
		return R.string.menu_favorite;
	}
}
