/*
 * Shows the stored favorite books in one list, either to pick and delete them or to search them by
 * typing. onCreateView reads the mode and the activity's search bar from the arguments, then
 * starts LoadDataToListView. When the load finishes, it builds the real adapter and switches on
 * either the search bar (enableSearchMode) or an action mode with a selected-items title
 * (enableEditMode). In edit mode, deleting runs DeleteSelectedBook in the background and then
 * refills the adapter from the database. Leaving the action mode, or pressing the search bar's
 * close button, finishes the host activity.
 */
package zalrarix.comics.mangameow.fragment.favorite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.BaseActivity;
import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.adapter.FavLibAdapter;
import zalrarix.comics.mangameow.data.BookFavoriteDAO;
import zalrarix.comics.mangameow.entry.BookFavoriteDb;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.entry.MangaResponse;
import zalrarix.comics.mangameow.util.ApplicationParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to edit and search library
 */
public class FavoriteEdit extends Fragment {
	private ListView listView;

	private boolean isSearch;
	private RelativeLayout searchBarLayout;
	/**
	 * Replaced by a new adapter when the first load finishes. The click handlers, the text filter
	 * and the delete task all read this field, so they work on whichever list is shown at that
	 * moment.
	 */
	private FavLibAdapter adapter;
	private EditText inputSearch;
	private ActionBar mActionBar;
	/**
	 * Set only by enableEditMode. setTitleActionMode and closeActionMode use it directly, so they
	 * belong to edit mode only.
	 */
	private ActionMode mActionMode;

	/**
	 * The framework re-creates the fragment through this constructor. Its state then comes only
	 * from the arguments read in onCreateView.
	 */
	public FavoriteEdit() {}

	/**
	 * isSearch decides what a row tap does: in search mode it opens the book's detail screen,
	 * otherwise it toggles the row's selection. searchBarLayout is read only in search mode.
	 * Both are kept as arguments (the layout by its id in the activity), so a fragment the
	 * framework re-creates gets them back in onCreateView.
	 */
	public FavoriteEdit(boolean isSearch, RelativeLayout searchBarLayout) {
		Bundle args = new Bundle();
		args.putBoolean("isSearch", isSearch);
		// The layout must have an id, because onCreateView looks it up again in the activity by
		// that id.
		args.putInt("searchBarLayoutId", searchBarLayout.getId());
		setArguments(args);
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework that the menu was left unchanged.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Ending the action mode in any way, for example with its done button, also closes the
			// whole screen.
			closeActionMode();
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.edit_mode, menu);
			return true;

		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_delete:
				deleteSelectedItem();
				return true;
			case R.id.action_select_all:
				// Select-all changes how many rows are checked, so the title is recomputed from
				// the adapter.
				adapter.selectAllClicked();
				setTitleActionMode(adapter.getNumItemsChecked());
				return true;
			default:
				// Items this menu does not handle return false, so other handlers may take them.
				return false;
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		/**
		 * Handle click each item in the listview
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!isSearch) {
				// In edit mode a tap only toggles the row, and the title then shows the new
				// checked count.
				adapter.selectItem(position);
				setTitleActionMode(adapter.getNumItemsChecked());
			} else {
				CatalogEntry catalog = new CatalogEntry();
				catalog.cover = adapter.getItem(position).cover;
				catalog.id = adapter.getItem(position).id;
				// num_chapter is kept as text in totalChapter, e.g. 42 becomes "42".
				catalog.totalChapter = String.valueOf(adapter.getItem(position).num_chapter);
				catalog.authors = adapter.getItem(position).author;
				catalog.name = adapter.getItem(position).name;
				catalog.genres = adapter.getItem(position).genre;
				// The chosen book is passed on through these shared static fields; the intent
				// carries only the IsRecent flag.
				ApplicationParams.selectedManga = adapter.getItem(position);
				ApplicationParams.selectedCatalog = catalog;
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("IsRecent", true);
				startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_favorite_edit, container, false);
		// getArguments is non-null only when the two-argument constructor set the arguments or the
		// framework restored them.
		isSearch = getArguments().getBoolean("isSearch");
		searchBarLayout = (RelativeLayout) getActivity()
				.findViewById(getArguments().getInt("searchBarLayoutId"));
		listView = (ListView) rootView.findViewById(R.id.list_favorite_edit);
		// Empty placeholder until LoadDataToListView replaces it with the loaded data.
		adapter = new FavLibAdapter(getActivity(), new ArrayList<MangaDetailEntry>());
		// The host activity must be a BaseActivity; initActionBar and enableEditMode both cast to
		// it.
		initActionBar();

		LoadDataToListView asyncProgress = new LoadDataToListView();
		// Which mode is enabled is decided in onPostExecute, so the search bar or action mode
		// appears only once the data is there.
		asyncProgress.execute();
		return rootView;
	}

	private void initActionBar() {
		mActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Enable edit mode. Library item can be checked.
	 */
	private void enableEditMode() {
		adapter.enableEditMode();
		// The action mode is started with mActionModeCallback, which supplies the delete and
		// select-all items.
		mActionMode = ((BaseActivity) getActivity())
				.startSupportActionMode(mActionModeCallback);
		// Nothing is checked yet, so the title starts at 0.
		setTitleActionMode(0);
	}

	/**
	 * Enable search mode. Search bar will be displayed at the top of the screen
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void enableSearchMode() {
		inputSearch = (EditText) searchBarLayout.findViewById(R.id.search_bar);
		ImageView closeBtn = (ImageView) searchBarLayout
				.findViewById(R.id.close_button);
		// Returning true consumes touches on the bar's own background, so they do not pass to the
		// views beneath it.
		searchBarLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		inputSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change to the text filters the adapter again with the whole current query.
				adapter.getFilter().filter(s);
			}
		});

		inputSearch.setFocusable(true);
		inputSearch.setFocusableInTouchMode(true);
		inputSearch.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The bar takes focus first and the keyboard is then asked to show for that focused field.
		imm.showSoftInput(inputSearch, 0);
		searchBarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Set title that displays number of item checked
	 * 
	 * @param number
	 */
	private void setTitleActionMode(int number) {
		// The count is joined to the selected string resource with one space; for example, 3 gives
		// "3 " followed by that string.
		mActionMode
				.setTitle(number + " " + getResources().getString(R.string.selected));
	}

	/**
	 * Close the action mode and finish activity
	 */
	private void closeActionMode() {
		// The action mode is finished before the activity is closed.
		mActionMode.finish();
		getActivity().finish();
	}

	/**
	 * Delete the selected items in the background and reload the list.
	 */
	private void deleteSelectedItem() {
		DeleteSelectedBook process = new DeleteSelectedBook();
		// The task deletes the checked books, reloads everything that remains and resets the title
		// to 0.
		process.execute();
	}

	/**
	 * Get list bookdb and convert it to list bookdetail
	 * @param listData
	 * @return list bookdetail
	 */
	private List<MangaDetailEntry> getListBookDetail(List<BookFavoriteDb> listData) {
		List<MangaDetailEntry> listBookDetail = new ArrayList<MangaDetailEntry>();
		// A null list from the database gives an empty list rather than null.
		if (listData != null) {
			Gson gson = new Gson();
			MangaResponse response;
			int listSize = listData.size();
			for (int i = 0; i < listSize; i++) {
				// Each stored row holds a MangaResponse as JSON. Only its mangaDetail is kept, in
				// the same order as the rows.
				response = gson.fromJson(
						listData.get(i).getBookContent(),
						MangaResponse.class);
				MangaDetailEntry bookDetail = response.mangaDetail;
				listBookDetail.add(bookDetail);
			}
			return listBookDetail;
		} else {
			return listBookDetail;
		}
	}

	/**
	 * Asynctask to delete all selected items in the listview
	 */
	private class DeleteSelectedBook extends
			AsyncTask<Void, Void, List<MangaDetailEntry>> {

		@Override
		protected List<MangaDetailEntry> doInBackground(Void... params) {
			List<MangaDetailEntry> listItem = adapter.getAllSelectedItems();
			BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(getActivity());
			// When every row is checked, the whole table is cleared in one call. For example, with
			// 5 rows and 5 checked, deleteAllRecord runs; with 2 checked, deleteRow runs twice.
			if (adapter.getCount() == listItem.size()) {
				bookFavoriteDAO.deleteAllRecord();
			} else {
				int size = listItem.size();
				for (int i = 0; i < size; i++) {
					bookFavoriteDAO.deleteRow(listItem.get(i).id);
				}
			}
			// The list is reloaded from the database rather than pruned in memory, so the adapter
			// shows exactly what is still stored.
			List<BookFavoriteDb> allFavoriteList = bookFavoriteDAO
					.getAllBookFavorite();
			return getListBookDetail(allFavoriteList);

		}

		@Override
		protected void onPostExecute(List<MangaDetailEntry> result) {
			// A screen left before the task ends has no activity or action mode to update.
			if (!isAdded()) {
				return;
			}
			adapter.setNewData(result);
			// After setNewData the title is reset to 0 selected.
			setTitleActionMode(0);
		}
	}

	/**
	 * Asynctask to load data to listview
	 */
	private class LoadDataToListView extends
			AsyncTask<Void, Void, List<MangaDetailEntry>> {

		@Override
		protected List<MangaDetailEntry> doInBackground(Void... params) {
			// Runs off the UI thread; the conversion from JSON happens here as well.
			BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(getActivity());
			List<BookFavoriteDb> listData = bookFavoriteDAO.getAllBookFavorite();
			List<MangaDetailEntry> listFavoriteBook = getListBookDetail(listData);
			return listFavoriteBook;
		}

		@Override
		protected void onPostExecute(List<MangaDetailEntry> result) {
			if (!isAdded()) {
				return;
			}
			adapter = new FavLibAdapter(getActivity(), result);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(onItemClickListener);
			// The mode is enabled only after the list and click handler are in place.
			if (isSearch)
				enableSearchMode();
			else
				enableEditMode();
		}

	}
}
