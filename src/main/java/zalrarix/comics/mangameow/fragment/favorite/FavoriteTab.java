/*
 * Shows all favorite books in one tab of the favorites screen, ordered by the tab's id. The id is
 * kept in the arguments and restored in onCreate. Each view creation, and each refresh call,
 * starts LoadDataToListView. That task reads every stored book, turns its JSON into a
 * MangaDetailEntry, orders the list and then installs a new adapter. Tapping a row opens the
 * book's detail screen.
 */
package zalrarix.comics.mangameow.fragment.favorite;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.adapter.FavLibAdapter;
import zalrarix.comics.mangameow.data.BookFavoriteDAO;
import zalrarix.comics.mangameow.entry.BookFavoriteDb;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.entry.MangaResponse;
import zalrarix.comics.mangameow.fragment.BaseFragment;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment each tab to display items in listview
 */
public class FavoriteTab extends BaseFragment {
	ListView listView;
	/**
	 * Null until the first load finishes; the click listener reads it, which is safe only because
	 * the listener is attached together with the adapter.
	 */
	FavLibAdapter adapter;
	/**
	 * The three ids choose both the sort order in sortListBookDetail and the title in getTitle.
	 */
	public static final int TAB_NAME_ID = 1;
	public static final int TAB_RANK_ID = 2;
	public static final int TAB_NEW_ID = 3;
	public static final String TAB_NAME_TITLE = "   NAME   ";
	public static final String TAB_RANK_TITLE = "   RANK   ";
	public static final String TAB_NEW_TITLE = "   NEW   ";
	private int currentId;

	/**
	 * Used when the framework re-creates the tab; the id then comes back from the arguments in
	 * onCreate.
	 */
	public FavoriteTab() {}

	public FavoriteTab(int id) {
		currentId = id;
		// Kept as an argument too, so a tab the framework re-creates gets its id back in onCreate.
		Bundle args = new Bundle();
		args.putInt("id", id);
		setArguments(args);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the constructor value with the saved argument, so a re-created tab sorts the
		// same way as before.
		currentId = getArguments().getInt("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite_tab, container, false);
		listView = (ListView) rootView.findViewById(R.id.list_favorite);

		LoadDataToListView asyncProgress = new LoadDataToListView();
		asyncProgress.execute();
		return rootView;
	}

	/**
	 * Method to update data on each tab
	 */
	public void refresh() {
		// Each call starts a fresh task that reads the database again and replaces the adapter.
		LoadDataToListView asyncProgress = new LoadDataToListView();
		asyncProgress.execute();
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			CatalogEntry catalog = new CatalogEntry();
			catalog.cover = adapter.getItem(position).cover;
			catalog.id = adapter.getItem(position).id;
			catalog.totalChapter = String.valueOf(adapter.getItem(position).num_chapter);
			catalog.authors = adapter.getItem(position).author;
			catalog.name = adapter.getItem(position).name;
			catalog.genres = adapter.getItem(position).genre;
			// The book is handed over through shared static fields; only the IsRecent flag goes in
			// the intent.
			ApplicationParams.selectedManga = adapter.getItem(position);
			ApplicationParams.selectedCatalog = catalog;
			Intent intent = new Intent(getActivity(), BookDetailActivity.class);
			intent.putExtra("IsRecent", true);
			startActivity(intent);
		}
	};

	/**
	 * Asynctask to load data
	 */
	private class LoadDataToListView extends AsyncTask<Void, Void, List<MangaDetailEntry>> {

		@Override
		protected List<MangaDetailEntry> doInBackground(Void... params) {
			BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(getActivity());
			List<BookFavoriteDb> listData = bookFavoriteDAO.getAllBookFavorite();
			List<MangaDetailEntry> listFavoriteBook = getListBookDetail(listData);
			// Sorting happens on the background thread, before the UI thread gets the list.
			return sortListBookDetail(listFavoriteBook);
		}

		@Override
		protected void onPostExecute(List<MangaDetailEntry> result) {
			// A tab left before the load ends has no activity for the adapter.
			if (!isAdded()) {
				return;
			}
			// A new adapter is built for every load, so each refresh shows the newly sorted list.
			adapter = new FavLibAdapter(getActivity(), result);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onItemClickListener);
			adapter.notifyDataSetChanged();
		}

		private List<MangaDetailEntry> getListBookDetail(List<BookFavoriteDb> listData) {
			List<MangaDetailEntry> listBookDetail = new ArrayList<MangaDetailEntry>();
			// A null list from the database gives an empty list.
			if (listData != null) {
				Gson gson = new Gson();
				MangaResponse mangaResponse;
				int listSize = listData.size();
				for (int i = 0; i < listSize; i++) {
					// Each row stores a MangaResponse as JSON; only its mangaDetail is kept.
					mangaResponse = gson.fromJson(listData.get(i).getBookContent(), MangaResponse.class);
					MangaDetailEntry bookDetail = mangaResponse.mangaDetail;
					listBookDetail.add(bookDetail);
				}
				return listBookDetail;
			} else {
				return listBookDetail;
			}
		}

		/**
		 * Sort list
		 * 
		 * @param listToBeSorted
		 *            is manga list that is about to be sorted based on current
		 *            tab that screen navigated
		 * @return every manga in list will be sorted
		 */
		private List<MangaDetailEntry> sortListBookDetail(List<MangaDetailEntry> listToBeSorted) {
			List<MangaDetailEntry> resultList;
			// The name and rank cases sort the given list in place and return that same list.
			switch (currentId) {
			case TAB_NAME_ID:
				Collections.sort(listToBeSorted, new Comparator<MangaDetailEntry>() {
					@Override
					public int compare(MangaDetailEntry one, MangaDetailEntry two) {
						// String.compareTo orders names by character codes, so it is
						// case-sensitive; for example, "Zeta" comes before "alpha".
						return one.name.compareTo(two.name);
					}
				});
				resultList = listToBeSorted;
				break;
			case TAB_RANK_ID:
				Collections.sort(listToBeSorted, new Comparator<MangaDetailEntry>() {
					@Override
					public int compare(MangaDetailEntry one, MangaDetailEntry two) {
						// Ranks are compared as integers in ascending order, so 2 comes before 10.
						return Integer.valueOf(one.rank).compareTo(
								Integer.valueOf(two.rank));
					}
				});
				resultList = listToBeSorted;
				break;
			case TAB_NEW_ID:
				// The new tab does not sort; it uses the list returned by this helper.
				resultList = Util.reverstListManga(listToBeSorted);
				break;
			default:
				// An unknown id keeps the database order.
				resultList = listToBeSorted;
				break;
			}

			return resultList;
		}
	}

	@Override
	public String getTitle() {
		// An unknown id returns null.
		String title = null;
		switch (currentId) {
		case TAB_NAME_ID:
			title = TAB_NAME_TITLE;
			break;
		case TAB_RANK_ID:
			title = TAB_RANK_TITLE;
			break;
		case TAB_NEW_ID:
			title = TAB_NEW_TITLE;
			break;
		default:
			break;
		}
		return title;
	}
}
