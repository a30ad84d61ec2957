package zalrarix.comics.mangameow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.util.Util;

/**
 * A list of saved books (favorites, library). Opened plainly it shows the NAME/RANK/NEW tabs with
 * the left menu. Its edit and search actions open another instance of the same screen in that
 * mode, which hosts the edit fragment instead. The edit fragment finishes that screen when edit or
 * search ends, and the tabs reload on return.
 */
public abstract class BookListActivity extends BaseActivity {
	private static final String EXTRA_MODE = "BookListMode";
	private static final int MODE_TABS = 0;
	private static final int MODE_EDIT = 1;
	private static final int MODE_SEARCH = 2;

	private Toolbar mToolbar;
	private int mode;

	/**
	 * The NAME/RANK/NEW tabs container.
	 */
	protected abstract Fragment createTabs();

	protected abstract Fragment createEdit(boolean isSearch, RelativeLayout searchBarLayout);

	/**
	 * Reloads the tabs created by createTabs.
	 */
	protected abstract void refreshTabs();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_list);
		Util.startFlurryAgent(this);
		mode = getIntent().getIntExtra(EXTRA_MODE, MODE_TABS);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setTitle(getCurrentTitleActivity());

		Fragment fragment;
		if (mode == MODE_TABS) {
			ActionBar mActionBar = getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			addLeftMenu(this, mToolbar);
			fragment = createTabs();
		} else {
			RelativeLayout searchBarLayout = (RelativeLayout) findViewById(R.id.search_bar_layout);
			fragment = createEdit(mode == MODE_SEARCH, searchBarLayout);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mode == MODE_TABS) {
			getMenuInflater().inflate(R.menu.favorite_library, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_edit:
				openMode(MODE_EDIT);
				break;
			case R.id.action_search:
				openMode(MODE_SEARCH);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openMode(int newMode) {
		Intent intent = new Intent(this, getClass());
		intent.putExtra(EXTRA_MODE, newMode);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Edit mode, the detail screen or a finished download may have changed the list.
		if (mode == MODE_TABS) {
			refreshTabs();
		}
	}

	@Override
	protected void onDestroy() {
		Util.endFlurryAgent(this);
		super.onDestroy();
	}
}
