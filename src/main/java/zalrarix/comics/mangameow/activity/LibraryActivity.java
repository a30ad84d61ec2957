package zalrarix.comics.mangameow.activity;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.fragment.library.LibraryEdit;
import zalrarix.comics.mangameow.fragment.library.LibraryScreenContainer;

/**
 * The library screen: LibraryScreenContainer's tabs, or LibraryEdit in edit and search mode.
 */
public class LibraryActivity extends BookListActivity {
	private LibraryScreenContainer container;

	@Override
	protected Fragment createTabs() {
		container = new LibraryScreenContainer();
		return container;
	}

	@Override
	protected Fragment createEdit(boolean isSearch, RelativeLayout searchBarLayout) {
		return new LibraryEdit(isSearch, searchBarLayout);
	}

	@Override
	protected void refreshTabs() {
		container.refresh();
	}

	@Override
	protected int getCurrentTitleActivity() {
		return R.string.menu_library;
	}
}
