/*
 * Shows the stored manga records read through MangaDownloadDAO in one of two modes, chosen by the
 * isSearch argument: select-and-delete or search. onCreateView reads the arguments, finds the
 * search bar in the host activity and starts LoadDataToListView. That task reads and parses the
 * records off the main thread, then installs a FavLibAdapter and turns on the chosen mode. In edit
 * mode, taps change the selection and an action mode offers select all and delete;
 * DeleteSelectedBook removes rows and reloads the list. In search mode, typing filters the adapter
 * and a tap opens BookDetailActivity. Both modes end by finishing the host activity.
 */
package zalrarix.comics.mangameow.fragment.library;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.BaseActivity;
import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.adapter.FavLibAdapter;
import zalrarix.comics.mangameow.data.MangaDownloadDAO;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadDb;
import zalrarix.comics.mangameow.entry.MangaResponse;
import zalrarix.comics.mangameow.util.ApplicationParams;

import java.util.ArrayList;
import java.util.List;

public class LibraryEdit extends Fragment {

    /**
     * Replaced by a new adapter each time LoadDataToListView finishes, so code must read this
     * field rather than keep its own reference.
     */
    private FavLibAdapter adapter;
    private ListView listView;
    private ActionMode mActionMode;
    private ActionBar mActionBar;
    private RelativeLayout searchBarLayout;
    private EditText inputSearch;
    /**
     * Fixed for the fragment's life from the arguments; it decides both the mode that is started
     * and what a row tap does.
     */
    private boolean isSearch;

    public LibraryEdit() {}

    /**
     * Both are kept as arguments (the layout by its id in the activity), so a fragment the
     * framework re-creates gets them back in onCreateView.
     */
    public LibraryEdit(boolean isSearch, RelativeLayout searchBarLayout) {
        Bundle args = new Bundle();
        args.putBoolean("isSearch", isSearch);
        args.putInt("searchBarLayoutId", searchBarLayout.getId());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library_edit, container, false);
        // The no-argument constructor sets no arguments, so this relies on the fragment having
        // been built with the two-argument constructor or re-created from one.
        isSearch = getArguments().getBoolean("isSearch");
        // Looked up in the activity, not in rootView: the search bar belongs to the host layout
        // and is only shown or hidden here.
        searchBarLayout = (RelativeLayout) getActivity()
                .findViewById(getArguments().getInt("searchBarLayoutId"));
        listView = (ListView) rootView.findViewById(R.id.list_library_edit);
        // Until the load finishes, adapter holds this empty list; the list view only gets the
        // adapter made in onPostExecute.
        adapter = new FavLibAdapter(getActivity(), new ArrayList<MangaDetailEntry>());
        
        initActionBar();

        LoadDataToListView asyncProgress = new LoadDataToListView();
        // A new task is made per call because an AsyncTask instance can be executed only once.
        asyncProgress.execute();

        return rootView;
    }

    private void initActionBar(){
        mActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Puts the adapter into edit mode, starts the support action mode with mActionModeCallback,
     * and shows a count of zero. mActionMode must be set before any call to setTitleActionMode.
     */
    private void enableEditMode(){
        adapter.enableEditMode();
        mActionMode = ((BaseActivity) getActivity()).startSupportActionMode(mActionModeCallback);
        setTitleActionMode(0);
    }

    private void enableSearchMode(){
        // Both views are looked up inside searchBarLayout, so that layout must contain the
        // search_bar and close_button ids.
        inputSearch = (EditText) searchBarLayout.findViewById(R.id.search_bar);
        ImageView closeBtn = (ImageView) searchBarLayout.findViewById(R.id.close_button);

        // Returning true takes every touch on the bar, so touches on its empty parts do not reach
        // the list or views under it.
        searchBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Consume the event
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing search ends the whole host activity rather than just hiding the bar.
                getActivity().finish();

            }
        });
        inputSearch.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text to the adapter's Filter, which filters
                // again from the start on every keystroke; an empty string is passed through like
                // any other text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The field is made focusable and focused before showSoftInput, because the input method
        // shows a keyboard only for a focused view.
        inputSearch.setFocusable(true);
        inputSearch.setFocusableInTouchMode(true);
        inputSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputSearch, 0);
        // The bar becomes visible only after its listeners are set and the keyboard has been asked
        // for.
        searchBarLayout.setVisibility(View.VISIBLE);
    }

    private void setTitleActionMode(int number){
        // For example, 3 gives "3 " followed by the selected string resource. This throws if edit
        // mode was never started, since mActionMode is only set in enableEditMode.
        mActionMode.setTitle(number + " " + getResources().getString(R.string.selected));
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed, so it is not redrawn on prepare.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Any way the action mode ends, such as its done button or back, also leaves the
            // screen.
            closeActionMode();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.edit_mode, menu);
            // Returning true lets the action mode start with the edit_mode menu.
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    // After select all, the title shows the adapter's checked count instead of a
                    // fixed number.
                    adapter.selectAllClicked();
                    setTitleActionMode(adapter.getNumItemsChecked());
                    return true;
                case R.id.action_delete:
                    // Returns at once; the rows are removed in DeleteSelectedBook and the list
                    // updates when it finishes.
                    deleteSelectedItem();
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Ends the action mode, then finishes the host activity, so edit mode and the screen close
     * together.
     */
    private void closeActionMode(){
        mActionMode.finish();
        getActivity().finish();

    }

    private void deleteSelectedItem(){

        DeleteSelectedBook process = new DeleteSelectedBook();
        process.execute();

    }

    /**
     * Deletes the checked rows in the background, then reloads what is left and resets the title
     * count.
     */
    private class DeleteSelectedBook extends AsyncTask<Void, Void, List<MangaDetailEntry>> {

        @Override
        protected List<MangaDetailEntry> doInBackground(Void... params) {
            List<MangaDetailEntry> listItem = adapter.getAllSelectedItems();
            MangaDownloadDAO bookLibraryDAO = new MangaDownloadDAO(getActivity());
            // When every shown row is checked, one deleteAllRecord call clears the store;
            // otherwise rows go one at a time by id. For example, with 5 rows and 5 checked the
            // store is cleared, and with 2 checked deleteRow runs twice.
            if(adapter.getCount() == listItem.size()){
                bookLibraryDAO.deleteAllRecord();
            }else {
                for (int i = 0, size = listItem.size(); i < size; i++) {
                    bookLibraryDAO.deleteRow(listItem.get(i).id);
                }
            }
            // The list is read back from storage after deleting, so the screen shows what remains
            // rather than a list edited in memory.
            List<MangaDetailEntry> listLibraryBook = getListBookDetail(bookLibraryDAO.getAllMangaDownload());
            return listLibraryBook;
        }

        @Override
        protected void onPostExecute(List<MangaDetailEntry> result) {
            // A screen left before the task ends has no activity or action mode to update.
            if (!isAdded()) {
                return;
            }
            adapter.setNewData(result);
            // The deleted items are gone from the list, so the title goes back to zero.
            setTitleActionMode(0);
        }
    }

    /**
     * In edit mode a tap goes to adapter.selectItem and the title shows the new checked count. In
     * search mode the tapped entry is copied into a CatalogEntry and the detail screen is opened.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(!isSearch) {
                adapter.selectItem(position);
                setTitleActionMode(adapter.getNumItemsChecked());
            }else{
                CatalogEntry catalog = new CatalogEntry();
                catalog.cover = adapter.getItem(position).cover;
                catalog.id = adapter.getItem(position).id;
                // num_chapter is turned into text, so 12 becomes "12".
                catalog.totalChapter = String.valueOf(adapter.getItem(position).num_chapter);
                catalog.authors = adapter.getItem(position).author;
                catalog.name = adapter.getItem(position).name;
                catalog.genres = adapter.getItem(position).genre;

                // The chosen entry and its catalog go through static fields in ApplicationParams;
                // the intent carries only the two boolean flags.
                ApplicationParams.selectedManga = adapter.getItem(position);
                ApplicationParams.selectedCatalog = catalog;

                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("IsLibrary", true);
                intent.putExtra("IsRecent", true);
                startActivity(intent);
            }
        }
    };

    /**
     * Loads every stored record off the main thread, then installs the adapter and starts the mode
     * from isSearch.
     */
    private class LoadDataToListView extends AsyncTask<Void, Void, List<MangaDetailEntry>> {

        @Override
        protected List<MangaDetailEntry> doInBackground(Void... params) {
            MangaDownloadDAO bookLibraryDAO = new MangaDownloadDAO(getActivity());
            List<MangaDownloadDb> listData = bookLibraryDAO.getAllMangaDownload();

            List<MangaDetailEntry> listLibraryBook = getListBookDetail(listData);
            return listLibraryBook;
        }

        @Override
        protected void onPostExecute(List<MangaDetailEntry> result) {
            // Same guard as in DeleteSelectedBook: a fragment no longer attached has no activity
            // for the adapter or the action bar.
            if (!isAdded()) {
                return;
            }
            adapter = new FavLibAdapter(getActivity(), result);
            listView.setAdapter(adapter);
            // The click listener is set with the new adapter, so taps read from the loaded list.
            listView.setOnItemClickListener(onItemClickListener);
            // The mode starts only after the data is in, so the filter and the selection work on
            // the loaded list.
            if(isSearch){
                enableSearchMode();
            }else {
                enableEditMode();
            }
        }
    }

    /**
     * A null list from the DAO gives an empty list. Otherwise each record's stored JSON is parsed
     * by Gson into a MangaResponse, and its mangaDetail is kept in the order the DAO returned.
     */
    private List<MangaDetailEntry> getListBookDetail(List<MangaDownloadDb> listData){
        List<MangaDetailEntry> listBookDetail = new ArrayList<MangaDetailEntry>();
        if(listData!=null) {
            Gson gson = new Gson();
            for (int i = 0, listSize = listData.size(); i < listSize; i++) {
                MangaResponse mangaResponse = gson.fromJson(listData.get(i).getManagaDetail(), MangaResponse.class);
                MangaDetailEntry bookDetail = mangaResponse.mangaDetail;
                listBookDetail.add(bookDetail);
            }

            return listBookDetail;
        }else{
            return listBookDetail;
        }
    }
}
