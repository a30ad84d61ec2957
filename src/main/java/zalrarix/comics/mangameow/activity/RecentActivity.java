/*
 * Shows the user's recently read manga from a local database through MangaRecentDAO, and lets the
 * user select and delete entries in an action mode. onCreate and onResume each start
 * LoadRecentAsyncTask. Its background step fills listData, and its UI step parses every stored
 * JSON detail with Gson, builds one string map per row, and gives reversed copies of all three
 * lists to a new RecentListViewAdapter. The edit menu item opens an action mode whose callback
 * switches the adapter's edit flag on and off. Row clicks then select items, and delete runs
 * DeleteRecentAsyncTask, which removes the selected ids, reloads, rebuilds the adapter and turns
 * edit mode back on. The fields listData, listManga and adapter are shared by the tasks and the UI
 * callbacks, and each display replaces them.
 */
package zalrarix.comics.mangameow.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.adapter.RecentListViewAdapter;
import zalrarix.comics.mangameow.data.MangaRecentDAO;
import zalrarix.comics.mangameow.entry.IdEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.entry.RecentMangaDb;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Suppresses the lint warning for building a SimpleDateFormat without an explicit locale, so month
 * names in read_date follow the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class RecentActivity extends BaseActivity {

    /**
     * Log tag used by the debug output in DeleteRecentAsyncTask.
     */
    public static String TAG = "RecentActivity";

    ListView listRecent;
    /**
     * Rows from the database in query order. Both tasks write it on a background thread and read
     * it on the UI thread. It stays null until a query succeeds, and a failing query leaves the
     * previous value in place.
     */
    List<RecentMangaDb> listData = null;
    /**
     * Built once in onCreate with a full month name, two-digit day, four-digit year and 24-hour
     * time, then used to format each row's read date.
     */
    SimpleDateFormat sdf;
    /**
     * Stays null until a load finds rows (or a delete reload runs). The edit menu checks it, and
     * the row click listener and action mode callbacks dereference it.
     */
    RecentListViewAdapter adapter;
    /**
     * Parsed details, with index i matching listData index i until the lists are reversed for the
     * adapter.
     */
    List<MangaDetailEntry> listManga = null;
    LinearLayout noRecent;
    private Toolbar mToolbar;
    /**
     * Set when edit mode starts. setTitleActionMode dereferences it, so it must be non-null
     * whenever a title is set.
     */
    private ActionMode mActionMode;
    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        // Flurry start session
        Util.startFlurryAgent(this);

        // get layout items
        noRecent = (LinearLayout) findViewById(R.id.noRecent);
        listRecent = (ListView) findViewById(R.id.listRecent);
        // Fast scroll adds a draggable thumb for long histories.
        listRecent.setFastScrollEnabled(true);

        // get date format;
        sdf = new SimpleDateFormat("MMMM dd yyyy HH:mm");

        // The listener returns false, so it never consumes a touch, and the list's own scrolling
        // and click handling still run.
        listRecent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Because the activity lifecycle calls onResume after onCreate, a fresh start runs this
        // load and the one in onResume, each with its own dialog.
        LoadRecentAsyncTask task = new LoadRecentAsyncTask();
        // The three nulls fill the Void varargs, which doInBackground ignores.
        task.execute(null, null, null);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed first, because initActionBar dereferences
        // getSupportActionBar().
        setSupportActionBar(mToolbar);

        initActionBar();

        // Gives the toolbar to the BaseActivity helper for the side menu, which the action mode
        // disables and enables again.
        addLeftMenu(this, mToolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recent, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_edit:
                // A null adapter means no list has been shown yet. Edit mode is not offered then,
                // because the action mode callbacks dereference adapter.
                if (adapter != null) {
                    mActionMode = startSupportActionMode(mActionModeCallback);
                    // mActionMode is assigned on the line before, which this call needs. A new
                    // session starts with a count of zero.
                    setTitleActionMode(0);
                }
                break;
            default:
                break;
        }
        // Other items, such as home, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void setTitleActionMode(int number) {
        // For example, 3 selected gives "3 " followed by the localized "selected" string.
        mActionMode.setTitle(number + " " + getResources().getString(R.string.selected));
    }

    private void initActionBar() {
        setTitle(R.string.menu_recent);

        mActionBar = getSupportActionBar();
        // Together with the next line, this shows the up arrow and makes the home button
        // clickable.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    /**
     * Creating the mode hides the side menu and puts the adapter into edit mode. Destroying it
     * reverses both steps in the opposite order.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was
        // called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            disableLeftMenu();
            // Clears any earlier selection, so each session starts with nothing checked.
            enableEditModeAdapter();
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.edit_mode, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu from onCreateActionMode needs no per-show changes.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean isResult = true;
            switch (item.getItemId()) {
                case R.id.action_select_all:
                    // Marks every row, then shows the resulting count in the title.
                    adapter.selectAllItems();
                    setTitleActionMode(adapter.getNumItemsChecked(true));
                    break;
                case R.id.action_delete:
                    // Deletion runs asynchronously and the action mode stays open.
                    // DeleteRecentAsyncTask's onPostExecute restores edit mode on the rebuilt
                    // adapter.
                    deleteRecents();
                    break;
                default:
                    // Returning false tells the framework this item was not handled here.
                    isResult = false;
                    break;
            }
            return isResult;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Finishes the stored mode, then leaves edit mode and brings the side menu back.
            closeActionMode();
            disableEditModeAdapter();
            enableLeftMenu();
        }
    };

    private void enableEditModeAdapter() {
        adapter.isEdit = true;
        adapter.cleanSelectedId();
    }

    /**
     * Clearing the selection here keeps stale ids from leaking into the next edit session.
     */
    private void disableEditModeAdapter() {
        adapter.isEdit = false;
        adapter.cleanSelectedId();
    }

    private void deleteRecents() {
        DeleteRecentAsyncTask task = new DeleteRecentAsyncTask();
        task.execute(null, null, null);
    }

    private void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Reads every recent row off the UI thread, then builds the adapter on the UI thread. A
     * spinner dialog shows meanwhile.
     */
    private class LoadRecentAsyncTask extends
            AsyncTask<Void, Void, Void> {

        Dialog mProgressDialog;
        TextView tvPercent;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new Dialog(RecentActivity.this,
                    R.style.Theme_Dialog);
            // The custom layout's percent text is hidden below, so the dialog works only as a busy
            // indicator.
            mProgressDialog.setContentView(R.layout.custom_dialog);

            tvPercent = (TextView) mProgressDialog
                    .findViewById(R.id.tvPercent);
            tvPercent.setText("0 kb");
            tvPercent.setVisibility(View.INVISIBLE);

            // Back can dismiss the dialog, but the task keeps running and onPostExecute dismisses
            // it again.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            doLoadData();
            return null;
        }

        private void doLoadData() {
            // Any exception is swallowed. listData keeps its earlier value (null on the first
            // run), so doShowData shows either the empty view or the old rows.
            try {
                // Create Recent manga object.
                MangaRecentDAO recentDAO = new MangaRecentDAO(
                        RecentActivity.this);
                // Query all entries from database.
                listData = recentDAO.getAllRecentManga();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Update data to View
            mProgressDialog.dismiss();
            // onPostExecute runs on the UI thread, so view changes are allowed here.
            doShowData();
        }

        private void doShowData() {
            try {
                // A null or empty result skips to the empty-state branch after this block.
                if (listData != null && listData.size() > 0) {
                    // Load list recent manga entry from data
                    Gson gson = new Gson();
                    listManga = new ArrayList<>();
                    for (int i = 0; i < listData.size(); i++) {
                        // Each row stores its manga detail as a JSON string. A null result from
                        // Gson makes the .name read below throw, and the outer catch then leaves
                        // the views unchanged.
                        MangaDetailEntry entry = gson.fromJson(
                                listData.get(i).getMangaDetail(),
                                MangaDetailEntry.class);
                        listManga.add(entry);
                    }

                    // Load data to HashMap
                    List<HashMap<String, String>> listCatalog = new ArrayList<HashMap<String, String>>();
                    // listManga was assigned just above, so this check always passes here.
                    if (listManga != null) {
                        for (int i = 0; i < listManga.size(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            // The position before reversal, so the first row from the query gets
                            // "0".
                            map.put("CatalogIndex",
                                    Integer.toString(i));
                            map.put("name", listManga.get(i).name);
                            try {
                                // Any exception while reading the chapter count stores "0".
                                map.put("total_chapter",
                                        Integer.toString(listManga.get(i).num_chapter));
                            } catch (Exception ex) {
                                map.put("total_chapter", "0");
                            }
                            try {
                                map.put("cover",
                                        listManga.get(i).cover);
                            } catch (Exception ex) {
                                map.put("cover", "");
                            }
                            try {
                                // Only the first author is shown. A null or empty author list
                                // throws, which is caught and stores an empty string.
                                map.put("author",
                                        listManga.get(i).author.get(0).name);
                            } catch (Exception ex) {
                                map.put("author", "");
                            }
                            try {
                                // Maps the numeric source to a display name. On failure, the name
                                // for source 0 is used.
                                map.put("source", CommonUtils.getSourceName(listManga.get(i).source));
                            } catch (Exception ex) {
                                map.put("source", CommonUtils.getSourceName(0));
                            }
                            try {
                                map.put("manga_id",
                                        Integer.toString(listManga.get(i).id));
                            } catch (Exception ex) {
                                map.put("manga_id", "0");
                            }
                            try {
                                // If formatting fails, for example on a null date, the key is left
                                // out of the map and no default is stored.
                                map.put("read_date", sdf.format(listData.get(i)
                                        .getReadDate()));
                            } catch (Exception ex) {
                            }
                            listCatalog.add(map);
                        }
                    }

                    // Load data to list view.
                    adapter = new RecentListViewAdapter(
                            RecentActivity.this, reverseListManga(listManga),
                            reverseListRecentDb(listData),
                            reverseListCatalog(listCatalog));
                    // A new adapter replaces the old one, which clears any selection state it
                    // held.
                    listRecent.setAdapter(adapter);
                    // Add listener to list view
                    listRecent.setOnItemClickListener(onClickRecentListItem);

                    noRecent.setVisibility(View.GONE);
                    listRecent.setVisibility(View.VISIBLE);
                    // Returning here skips the empty-state lines that follow.
                    return;
                }
                // Reached when there are no rows: the list is hidden and the placeholder is shown.
                noRecent.setVisibility(View.VISIBLE);
                listRecent.setVisibility(View.GONE);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Deletes the selected rows, reloads the table and redraws, leaving the action mode open.
     */
    private class DeleteRecentAsyncTask extends
            AsyncTask<Void, Void, Void> {

        Dialog mProgressDialog;
        TextView tvPercent;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new Dialog(RecentActivity.this,
                    R.style.Theme_Dialog);
            mProgressDialog.setContentView(R.layout.custom_dialog);

            tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
            tvPercent.setText("0 kb");
            tvPercent.setVisibility(View.INVISIBLE);

            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            doLoadData();
            return null;
        }

        private void doLoadData() {
            try {

                // Create Recent manga object.
                MangaRecentDAO recentDAO = new MangaRecentDAO(
                        RecentActivity.this);

                // The adapter is read from the background thread. It is the instance that was
                // current when the delete was chosen.
                ArrayList<IdEntry> listDeleteIds = adapter.getListDeleteIDs();
                int size = listDeleteIds.size();
                Log.d(TAG, "Size of adapter = " + String.valueOf(size));
                for (int i = 0; i < size; i++) {
                    int id = listDeleteIds.get(i).getId();
                    Log.d(TAG, "id = " + String.valueOf(id));
                    // Deletes one row per selected id. If a delete throws, the catch skips the
                    // remaining ids and the reload, so listData keeps its old rows.
                    recentDAO.deleteRow(id);
                }

                // Query all entries from database.
                listData = recentDAO.getAllRecentManga();

            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Update data to View
            mProgressDialog.dismiss();
            doShowData();
            // doShowData replaced the adapter. Edit mode is switched on again on the new instance
            // because the action mode is still open, and its title counts no selection.
            enableEditModeAdapter();
            // Shows "0" because the new adapter starts with no selection.
            setTitleActionMode(0);
        }

        @SuppressWarnings("UseSparseArrays")
        private void doShowData() {
            try {
                // Unlike the load task, an empty list still builds an adapter. This keeps adapter
                // non-null for the enableEditModeAdapter call that follows.
                if (listData != null) {
                    // Load list recent manga entry from data
                    Gson gson = new Gson();
                    listManga = new ArrayList<MangaDetailEntry>();
                    for (int i = 0; i < listData.size(); i++) {
                        // Builds the rows the same way as LoadRecentAsyncTask, so changes to the
                        // row format must be made in both places.
                        MangaDetailEntry entry = gson.fromJson(
                                listData.get(i).getMangaDetail(),
                                MangaDetailEntry.class);
                        listManga.add(entry);
                    }

                    // Load data to HashMap
                    List<HashMap<String, String>> listCatalog = new ArrayList<HashMap<String, String>>();
                    if (listManga != null) {
                        for (int i = 0; i < listManga.size(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("CatalogIndex",
                                    Integer.toString(i));
                            map.put("name", listManga.get(i).name);
                            try {
                                map.put("total_chapter",
                                        Integer.toString(listManga.get(i).num_chapter));
                            } catch (Exception ex) {
                                map.put("total_chapter", "0");
                            }
                            try {
                                map.put("cover",
                                        listManga.get(i).cover);
                            } catch (Exception ex) {
                                map.put("cover", "");
                            }
                            try {
                                map.put("author",
                                        listManga.get(i).author.get(0).name);
                            } catch (Exception ex) {
                                map.put("author", "");
                            }
                            try {
                                map.put("source", CommonUtils.getSourceName(listManga.get(i).source));
                            } catch (Exception ex) {
                                map.put("source", CommonUtils.getSourceName(0));
                            }

                            try {
                                map.put("manga_id",
                                        Integer.toString(listManga.get(i).id));
                            } catch (Exception ex) {
                                map.put("manga_id", "0");
                            }

                            try {
                                map.put("read_date", sdf.format(listData.get(i)
                                        .getReadDate()));
                            } catch (Exception ex) {
                            }
                            listCatalog.add(map);
                        }
                    }

                    // Load data to list view.
                    adapter = new RecentListViewAdapter(
                            RecentActivity.this, reverseListManga(listManga),
                            reverseListRecentDb(listData),
                            reverseListCatalog(listCatalog));
                    listRecent.setAdapter(adapter);
                    // Add listener to list view
                    listRecent.setOnItemClickListener(onClickRecentListItem);

                    noRecent.setVisibility(View.GONE);
                    listRecent.setVisibility(View.VISIBLE);
                }
                // After deleting every row, the empty adapter is hidden and the placeholder is
                // shown instead.
                if (listData != null && listData.size() == 0) {
                    noRecent.setVisibility(View.VISIBLE);
                    listRecent.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads, so rows recorded elsewhere appear.
        LoadRecentAsyncTask task = new LoadRecentAsyncTask();
        task.execute(null, null, null);
    }

    @Override
    protected void onDestroy() {
        // Flurry end session
        Util.endFlurryAgent(this);
        // The analytics session is closed before the superclass tears down the activity.
        super.onDestroy();

    }

    // Listener when click a manga in my recent.
    AdapterView.OnItemClickListener onClickRecentListItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Clicks outside edit mode do nothing in this listener.
            if (adapter.getIsEdit()) {
                // Select an item to delete
                adapter.selectItemAtPosition(position);
                // Adds or removes the clicked position from the selection, then shows the updated
                // count.
                setTitleActionMode(adapter.getNumItemsChecked(false));
            }
        }
    };

    /**
     * Builds a new list by inserting each element at the front. For example, [A, B, C] becomes [C,
     * B, A]. A null or empty input is returned as the same object.
     */
    public List<MangaDetailEntry> reverseListManga(
            List<MangaDetailEntry> listManga) {
        List<MangaDetailEntry> listResult = listManga;
        if (listManga != null && !listManga.isEmpty()) {
            listResult = new ArrayList<>();
            int size = listManga.size();
            for (int i = 0; i < size; i++) {
                listResult.add(0, listManga.get(i));
            }
        }
        return listResult;
    }

    public List<RecentMangaDb> reverseListRecentDb(
            List<RecentMangaDb> listData) {
        List<RecentMangaDb> listResult = listData;
        // There is no null check here. Both callers reach this only after confirming listData is
        // non-null.
        if (!listData.isEmpty()) {
            listResult = new ArrayList<>();
            int size = listData.size();
            for (int i = 0; i < size; i++) {
                listResult.add(0, listData.get(i));
            }
        }
        return listResult;
    }

    public List<HashMap<String, String>> reverseListCatalog(
            List<HashMap<String, String>> listCatalog) {
        List<HashMap<String, String>> listResult = listCatalog;
        // An empty input is returned as the same object, and anything else yields a new reversed
        // list.
        if (!listCatalog.isEmpty()) {
            listResult = new ArrayList<>();
            int size = listCatalog.size();
            for (int i = 0; i < size; i++) {
                listResult.add(0,listCatalog.get(i));
            }
        }
        return listResult;
    }

    @Override
    protected int getCurrentTitleActivity() {
        // The same string resource that initActionBar uses for the title.
        return R.string.menu_recent;
    }
}
