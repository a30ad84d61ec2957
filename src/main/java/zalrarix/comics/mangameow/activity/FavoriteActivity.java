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
import zalrarix.comics.mangameow.fragment.favorite.FavoriteEdit;
import zalrarix.comics.mangameow.fragment.favorite.FavoriteScreenContainer;
import zalrarix.comics.mangameow.util.Util;

/**
 * Favorite screen. Opened plainly it shows the NAME/RANK/NEW tabs with the left menu. Its edit and
 * search actions open another FavoriteActivity in that mode, which hosts FavoriteEdit instead.
 * FavoriteEdit finishes that screen when edit or search ends, and the tabs reload on return.
 */
public class FavoriteActivity extends BaseActivity {
	private static final String EXTRA_MODE = "FavoriteMode";
	private static final int MODE_TABS = 0;
	private static final int MODE_EDIT = 1;
	private static final int MODE_SEARCH = 2;

	private Toolbar mToolbar;
	/**
	 * Null in edit and search mode.
	 */
	private FavoriteScreenContainer container;
	private int mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		Util.startFlurryAgent(this);
		mode = getIntent().getIntExtra(EXTRA_MODE, MODE_TABS);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setTitle(R.string.menu_favorite);

		Fragment fragment;
		if (mode == MODE_TABS) {
			ActionBar mActionBar = getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			addLeftMenu(this, mToolbar);
			container = new FavoriteScreenContainer();
			fragment = container;
		} else {
			RelativeLayout searchBarLayout = (RelativeLayout) findViewById(R.id.search_bar_layout);
			fragment = new FavoriteEdit(mode == MODE_SEARCH, searchBarLayout);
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
		Intent intent = new Intent(this, FavoriteActivity.class);
		intent.putExtra(EXTRA_MODE, newMode);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Edit mode or the detail screen may have removed favorites.
		if (container != null) {
			container.refresh();
		}
	}

	@Override
	protected void onDestroy() {
		Util.endFlurryAgent(this);
		super.onDestroy();
	}

	@Override
	protected int getCurrentTitleActivity() {
		return R.string.menu_favorite;
	}
}
