package zalrarix.comics.mangameow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.entry.SourceEntry;
import zalrarix.comics.mangameow.entry.SourceGenre;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog filter: the status, the selected source's genres and the source itself. Apply stores the
 * status and genres in ApplicationParams and reports CatalogActivity.RESULT_REFRESH_DATA. Closing
 * keeps the old filter; after a source change it still reports RESULT_REFRESH_DATA, so the catalog
 * loads the new source.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_SOURCE = 1;
	/**
	 * Values of ApplicationParams.selectedCatalogStatus: 0 keeps every entry, 1 keeps the
	 * completed ones.
	 */
	public static final int STATUS_ALL = 0;
	public static final int STATUS_COMPLETED = 1;

	private RadioGroup groupStatus;
	private TextView tvSource;
	private ListView listGenres;
	/**
	 * The genres shown, in list order, so a checked position maps to its genre.
	 */
	private List<SourceGenre> genres;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		Util.startFlurryAgent(this);
		initActionBar();

		groupStatus = (RadioGroup) findViewById(R.id.group_status);
		tvSource = (TextView) findViewById(R.id.tv_source);
		listGenres = (ListView) findViewById(R.id.list_genres);
		findViewById(R.id.box_source).setOnClickListener(this);
		findViewById(R.id.btn_apply).setOnClickListener(this);

		groupStatus.check(ApplicationParams.selectedCatalogStatus == STATUS_COMPLETED
				? R.id.radio_status_completed : R.id.radio_status_all);
		showSourceAndGenres();
	}

	private void initActionBar() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setTitle(R.string.menu_filter);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Shows the selected source's name and its genres, checking those in the current filter.
	 */
	private void showSourceAndGenres() {
		SourceEntry source = ApplicationParams.selectedSource;
		genres = new ArrayList<SourceGenre>();
		if (source != null && source.categories != null) {
			genres.addAll(source.categories);
		}
		tvSource.setText(source != null ? source.name : "");

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < genres.size(); i++) {
			names.add(genres.get(i).name);
		}
		listGenres.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));

		for (int i = 0; i < genres.size(); i++) {
			listGenres.setItemChecked(i, isInGenresFilter(genres.get(i).id));
		}
	}

	private boolean isInGenresFilter(int genreId) {
		for (int j = 0; j < ApplicationParams.genresFilter.size(); j++) {
			if (ApplicationParams.genresFilter.get(j).id == genreId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.box_source:
				startActivityForResult(new Intent(this, SourceActivity.class), REQUEST_SOURCE);
				break;
			case R.id.btn_apply:
				applyFilter();
				break;
			default:
				break;
		}
	}

	private void applyFilter() {
		ApplicationParams.selectedCatalogStatus =
				groupStatus.getCheckedRadioButtonId() == R.id.radio_status_completed ? STATUS_COMPLETED : STATUS_ALL;

		List<SourceGenre> selected = new ArrayList<SourceGenre>();
		for (int i = 0; i < genres.size(); i++) {
			if (listGenres.isItemChecked(i)) {
				selected.add(genres.get(i));
			}
		}
		ApplicationParams.genresFilter = selected;

		setResult(CatalogActivity.RESULT_REFRESH_DATA);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_SOURCE && resultCode == SourceActivity.RESULT_SOURCE_CHANGED) {
			// The old source's genre ids mean nothing for the new one, so its filter is dropped.
			ApplicationParams.genresFilter = new ArrayList<SourceGenre>();
			showSourceAndGenres();
			setResult(CatalogActivity.RESULT_REFRESH_DATA);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		Util.endFlurryAgent(this);
		super.onDestroy();
	}

	@Override
	protected int getCurrentTitleActivity() {
		return -1;
	}
}
