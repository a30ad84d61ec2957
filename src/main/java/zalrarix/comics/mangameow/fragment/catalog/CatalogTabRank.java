/*
 * Shows the ranked catalog tab: a background task fetches the ranking for the selected source and
 * applies the status and genre filters from ApplicationParams. onCreateView hides the list and
 * starts a first RefreshListData, and swipe-to-refresh goes through refreshData to start another.
 * The worker thread writes the filtered entries into ApplicationParams.categoryTab2Entries. The UI
 * thread then shows them through a numbered CatalogListViewAdapter and links the host activity's
 * search box to that adapter. A row tap records the entry in ApplicationParams.selectedCatalog and
 * opens BookDetailActivity.
 */
package zalrarix.comics.mangameow.fragment.catalog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.activity.FilterActivity;
import zalrarix.comics.mangameow.adapter.CatalogListViewAdapter;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.CatalogResponse;
import zalrarix.comics.mangameow.fragment.CatalogBaseFragment;
import zalrarix.comics.mangameow.ui.IndexableListView;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.DefUrl;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CatalogTabRank extends CatalogBaseFragment {
	/**
	 * Tab title text returned by getTitle, spaces included.
	 */
	private static final String RANK = "   RANK   ";
	SwipeRefreshLayout mSwipeRefreshLayout;

	IndexableListView listCatalogRank;

	/**
	 * Only refreshes from refreshData are stored here; the task started in onCreateView is not.
	 */
	RefreshListData taskRefreshList;
	/**
	 * The current watcher on the activity's search box, removed before a replacement is added so
	 * edits are not filtered twice.
	 */
	TextWatcher searchWatcher;

	private ProgressBar progressBar;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog_tab2, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_initialize_listview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(onRefreshListViewListener);

		listCatalogRank = (IndexableListView) view.findViewById(R.id.listCatalogRank);
		listCatalogRank.setFastScrollEnabled(true);
		// Returning false leaves every touch to the list's normal handling.
		listCatalogRank.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// With no adapter, the first task's onPreExecute chooses the progress bar over the swipe
		// spinner.
		listCatalogRank.setAdapter(null);
		listCatalogRank.setVisibility(View.GONE);
		RefreshListData asyncTask = new RefreshListData(true);
		asyncTask.execute();

		return view;
	}

	private SwipeRefreshLayout.OnRefreshListener onRefreshListViewListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {

			refreshData();
		}
	};

	// adapter for the catalog
	CatalogListViewAdapter adapter;

	private AdapterView.OnItemClickListener onCatalogItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Does nothing before a successful load or while the adapter is empty.
			if (adapter != null && adapter.getCount() > 0) {
				ApplicationParams.selectedCatalog = adapter.getItem(position);
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	private class RefreshListData extends AsyncTask<Void, Void, List<CatalogEntry>> {
		private boolean isFirstCreated = false;

		public RefreshListData(boolean isFirstCreated) {
			this.isFirstCreated = isFirstCreated;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Reloads over existing data show the swipe spinner; the very first load shows the
			// progress bar.
			if (listCatalogRank.getAdapter() != null) {
				mSwipeRefreshLayout.setRefreshing(true);
			} else {
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected List<CatalogEntry> doInBackground(Void... params) {

			// No selected source means no request and a null result, which keeps whatever the list
			// already shows.
			if (ApplicationParams.selectedSource != null) {
				int currentSourceId = ApplicationParams.selectedSource.id;

				// Source id 12 gives the address URL_CATALOG_GET_RANK + "12ar.json" and the cache
				// name FILE_CACHE_CATALOG_GET_RANK + "12".
				String catalogRankURL = DefUrl.URL_CATALOG_GET_RANK + currentSourceId + "ar.json";
				String catalogRankFileName = DefUrl.FILE_CACHE_CATALOG_GET_RANK + currentSourceId;

				CatalogResponse catalogRank = NetworksUtils.getJsonToObjectFromURL(getActivity(), catalogRankURL, CatalogResponse.class,
						catalogRankFileName);

				if (catalogRank != null) {

					// The filters that follow both rewrite this shared field in place, so the
					// assignment must come first.
					ApplicationParams.categoryTab2Entries = catalogRank.results;
					filterListDataSettingFollowStatus();
					filterListDataSettingFollowGenres();

					return ApplicationParams.categoryTab2Entries;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<CatalogEntry> result) {
			super.onPostExecute(result);
			if (result != null) {
				adapter = new CatalogListViewAdapter(getActivity(), result, 0);
				// Set before the adapter is attached, so the rows are numbered from the first
				// draw.
				adapter.isShowNumber = true;
				listCatalogRank.setAdapter(adapter);
				listCatalogRank.setOnItemClickListener(onCatalogItemClick);
				listCatalogRank.setVisibility(View.VISIBLE);

				// The task started from onCreateView registers the search watcher, and a refresh
				// only if none is registered yet, e.g. after a failed first load.
				if (isFirstCreated || searchWatcher == null) {
					addFilterForCatalog();
				}

			}

			// Runs on success and on failure alike, so neither indicator stays on.
			mSwipeRefreshLayout.setRefreshing(false);

			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * Filter by status; a selected status of 0 keeps every entry.
		 */
		private void filterListDataSettingFollowStatus() {
			List<CatalogEntry> list = new ArrayList<CatalogEntry>();
			if (ApplicationParams.selectedCatalogStatus == FilterActivity.STATUS_ALL) {
				return;
			}
			// Keeps entries whose status matches exactly, preserving order; with status 2
			// selected, [2, 3, 2] keeps two entries.
			for (int i = 0; i < ApplicationParams.categoryTab2Entries.size(); i++) {
				if (ApplicationParams.categoryTab2Entries.get(i).status == ApplicationParams.selectedCatalogStatus) {
					list.add(ApplicationParams.categoryTab2Entries.get(i));
				}
			}
			ApplicationParams.categoryTab2Entries = list;
		}

		/**
		 * Filter by Genres
		 */
		private void filterListDataSettingFollowGenres() {
			List<CatalogEntry> list = ApplicationParams.categoryTab2Entries;
			// An empty genre filter leaves the list untouched.
			if (ApplicationParams.categoryTab2Entries != null && ApplicationParams.genresFilter.size() > 0) {

				list = new ArrayList<CatalogEntry>();
				for (int i = 0; i < ApplicationParams.categoryTab2Entries.size(); i++) {
					// For each entry, every selected genre is tried against the entry's genres,
					// and the inner loop breaks on the first match. The contains check keeps an
					// entry that matches several selected genres from being added more than once;
					// entries with null genres never match.
					for (int j = 0; j < ApplicationParams.genresFilter.size(); j++) {
						if (ApplicationParams.categoryTab2Entries.get(i).genres != null) {
							for (int h = 0; h < ApplicationParams.categoryTab2Entries.get(i).genres.size(); h++) {
								if (ApplicationParams.categoryTab2Entries.get(i).genres.get(h).genreId == ApplicationParams.genresFilter.get(j).id) {
									if (!list.contains(ApplicationParams.categoryTab2Entries.get(i))) {
										list.add(ApplicationParams.categoryTab2Entries.get(i));
									}
									break;
								}
							}
						}
					}
				}
			}
			ApplicationParams.categoryTab2Entries = list;
		}
	}

	/**
	 * Assumes the host activity is a CatalogActivity. Replaces the watcher an earlier view of this
	 * tab added.
	 */
	private void addFilterForCatalog() {
		((CatalogActivity) getActivity()).inputSearch.removeTextChangedListener(searchWatcher);
		((CatalogActivity) getActivity()).inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				if (adapter != null) {
					// Tells the adapter to cancel filtering during edits; the flag is reset in
					// afterTextChanged right before the new filter runs.
					adapter.setCancelFilter(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (adapter != null) {
					adapter.setCancelFilter(true);
					try {
						// The text is read from the search box itself and lowercased with
						// Locale.ENGLISH.
						String text = ((CatalogActivity) getActivity()).inputSearch.getText().toString().toLowerCase(Locale.ENGLISH);
						adapter.setCancelFilter(false);
						adapter.filter(text);
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@Override
	public String getTitle() {

		return RANK;
	}

	@SuppressLint("NewApi")
	@Override
	public void refreshData() {
		// When offline, the spinner already started by the swipe is switched off here.
		if (isConnectingToInternet()) {
			taskRefreshList = new RefreshListData(false);
			// On Honeycomb and later this refresh runs on the thread pool rather than behind other
			// tasks on the serial default executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				taskRefreshList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				taskRefreshList.execute();
			}
		} else {
			Toast.makeText(getActivity(), "No internet connection!", Toast.LENGTH_LONG).show();
			mSwipeRefreshLayout.setRefreshing(false);
		}

	}
}
