/*
 * Lists every catalog entry of the selected source in an indexable, fast-scrolling list. An
 * AsyncTask fetches the catalog JSON with a per-source cache file name, filters it by the chosen
 * status and genres, and stores the result in ApplicationParams.categoryTab1Entries. It then
 * installs a new adapter on the UI thread. The first load starts when the view is created, and
 * pull-to-refresh goes through refreshData, which reloads only when a connection is present. A
 * TextWatcher on the host CatalogActivity's inputSearch filters the adapter as the user types.
 * Tapping an entry stores it in ApplicationParams.selectedCatalog and opens BookDetailActivity.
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

public class CatalogTabAll extends CatalogBaseFragment {
	CatalogListViewAdapter adapter;
	IndexableListView listCatalogAll;
	SwipeRefreshLayout mSwipeRefreshLayout;
	private ProgressBar progressBar;

	RefreshListData taskRefreshList;
	/**
	 * Kept so the same watcher can be removed from the activity-owned search field before a new
	 * one is added, which stops watchers from piling up.
	 */
	TextWatcher searchWatcher;
	private static final String ALL = "   ALL   ";

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog_tab1, container, false);

		progressBar = (ProgressBar) view
				.findViewById(R.id.progress_bar_initialize_listview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(onRefreshListViewListener);
		listCatalogAll = (IndexableListView) view
				.findViewById(R.id.listCatalogAll);
		listCatalogAll.setFastScrollEnabled(true);
		// Returning false leaves touch handling, including fast scroll, to the list itself.
		listCatalogAll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// No adapter marks the list as never loaded, which onPreExecute uses to show the full
		// progress bar rather than the swipe spinner.
		listCatalogAll.setAdapter(null);
		listCatalogAll.setVisibility(View.GONE);

		// This first load passes true and attaches the search TextWatcher. Refreshes pass false and
		// attach it only if none is attached yet, e.g. after a failed first load.
		RefreshListData asyncTask = new RefreshListData(true);
		asyncTask.execute();

		return view;
	}

	private class RefreshListData extends
			AsyncTask<Void, Void, List<CatalogEntry>> {
		private boolean isFirstCreated = false;

		public RefreshListData(boolean isFirstCreated) {
			this.isFirstCreated = isFirstCreated;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A loaded list shows only the pull-to-refresh spinner, while an empty first load
			// shows the centered progress bar.
			if(listCatalogAll.getAdapter() != null) {
				mSwipeRefreshLayout.setRefreshing(true);
			} else {
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected List<CatalogEntry> doInBackground(Void... params) {
			// With no selected source, or a failed fetch, the result is null and onPostExecute
			// keeps the current list.
			if(ApplicationParams.selectedSource != null) {
				int currentSourceId = ApplicationParams.selectedSource.id;
				// For a source id of 5, this requests the base URL plus "5an.json" and caches it
				// under the base file name plus "5".
				String catalogAllURL = DefUrl.URL_CATALOG_GET_ALL + currentSourceId + "an.json";
				String catalogAllFileName = DefUrl.FILE_CACHE_CATALOG_GET_ALL + currentSourceId;
				CatalogResponse catalogAll = NetworksUtils
						.getJsonToObjectFromURL(getActivity(), catalogAllURL, CatalogResponse.class, catalogAllFileName);

				if(catalogAll != null) {
					// Status filtering runs before genre filtering, and both read and overwrite
					// this shared list, so the returned list is the doubly filtered one.
					ApplicationParams.categoryTab1Entries = catalogAll.results;
					filterListDataSettingFollowStatus();
					filterListDataSettingFollowGenres();
					return ApplicationParams.categoryTab1Entries;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<CatalogEntry> result) {
			super.onPostExecute(result);

			// A null result keeps the old adapter but still stops both spinners.
			if(result != null) {
				adapter = new CatalogListViewAdapter(getActivity(), result, 0);
				listCatalogAll.setAdapter(adapter);
				listCatalogAll.setOnItemClickListener(onCatalogItemClick);
				listCatalogAll.setVisibility(View.VISIBLE);
				if (isFirstCreated || searchWatcher == null)
					addFilterForCatalog();
			}
			mSwipeRefreshLayout.setRefreshing(false);
			if(progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}

		}

		private void filterListDataSettingFollowStatus() {
			List<CatalogEntry> list = new ArrayList<CatalogEntry>();

			// A status of 0 means no status filter. Otherwise only entries whose status equals the
			// selected status are kept.
			if (ApplicationParams.selectedCatalogStatus != FilterActivity.STATUS_ALL) {
				for (int j = 0; j < ApplicationParams.categoryTab1Entries.size(); j++) {
					// For example, with selected status 1, only entries whose status is 1 remain.
					if (ApplicationParams.categoryTab1Entries.get(j).status == ApplicationParams.selectedCatalogStatus) {
						list.add(ApplicationParams.categoryTab1Entries.get(j));
					}
				}

				ApplicationParams.categoryTab1Entries = list;
			}
		}

		/**
		 * Keeps an entry when any of its genre ids matches any filter genre id. An empty filter
		 * leaves the list as is, and entries with null genres are dropped when the filter is
		 * non-empty. For a filter {2, 7}, an entry with genres {7, 3} is kept once. The contains
		 * check stops duplicates when several filter genres match, and the break ends the scan of
		 * that entry's genres after a hit.
		 */
		private void filterListDataSettingFollowGenres() {

			List<CatalogEntry> catalogEntries = ApplicationParams.categoryTab1Entries;
			if(ApplicationParams.categoryTab1Entries == null) {
				return;
			} else {
				if (ApplicationParams.genresFilter.size() > 0) {
					catalogEntries = new ArrayList<CatalogEntry>();
					for (int i = 0; i < ApplicationParams.categoryTab1Entries
							.size(); i++) {
						for (int j = 0; j < ApplicationParams.genresFilter
								.size(); j++) {
							if(ApplicationParams.categoryTab1Entries.get(i).genres != null) {
								for (int h = 0; h < ApplicationParams.categoryTab1Entries
										.get(i).genres.size(); h++) {
									if (ApplicationParams.categoryTab1Entries.get(i).genres
											.get(h).genreId == ApplicationParams.genresFilter
											.get(j).id) {
										if (!catalogEntries
												.contains(ApplicationParams.categoryTab1Entries
														.get(i)))
											catalogEntries
													.add(ApplicationParams.categoryTab1Entries
															.get(i));
										break;
									}
								}
							}
						}
					}
				}
			}

			ApplicationParams.categoryTab1Entries = catalogEntries;
		}
	}

	/**
	 * Casts the host to CatalogActivity, so this tab works only inside that activity.
	 */
	private void addFilterForCatalog() {
		// Capture Text in EditText, replacing the watcher an earlier view of this tab added
		((CatalogActivity) getActivity()).inputSearch.removeTextChangedListener(searchWatcher);
		((CatalogActivity) getActivity()).inputSearch
				.addTextChangedListener(searchWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence cs, int start,
							int before, int count) {
						// Each keystroke sets the cancel flag, and afterTextChanged clears it just
						// before filtering with the final text.
						if (adapter != null) {
							adapter.setCancelFilter(true);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s,
							int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						if (adapter != null) {
							adapter.setCancelFilter(true);
							try {
								// Lowercasing with Locale.ENGLISH keeps the filter text
								// independent of the device locale, and any error while filtering
								// is ignored.
								String text = ((CatalogActivity) getActivity()).inputSearch
										.getText().toString()
										.toLowerCase(Locale.ENGLISH);
								adapter.setCancelFilter(false);
								adapter.filter(text);
							} catch (Exception ex) {
							}
						}
					}
				});
	}

	private AdapterView.OnItemClickListener onCatalogItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The guard skips clicks while the adapter is missing or empty. The chosen entry goes
			// into shared state for the detail screen, whose summary tab reads its status.
			if (adapter != null && adapter.getCount() > 0) {
				ApplicationParams.selectedCatalog = adapter
						.getItem(position);
				Intent intent = new Intent(getActivity(),
						BookDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public String getTitle() {
		return ALL;
	}

	private SwipeRefreshLayout.OnRefreshListener onRefreshListViewListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshData();
		}
	};

	/**
	 * When offline, shows a toast and stops the spinner that the swipe gesture started. Otherwise
	 * it starts a new non-first load.
	 */
	@SuppressLint("NewApi")
	@Override
	public void refreshData() {
		if (isConnectingToInternet()) {
			taskRefreshList = new RefreshListData(false);
			// From HONEYCOMB on, plain execute runs tasks one at a time, so refreshes are sent to
			// the thread pool instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				taskRefreshList
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				taskRefreshList.execute();
		} else {
			Toast.makeText(getActivity(), "No internet connection!",
					Toast.LENGTH_LONG).show();
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}
}
