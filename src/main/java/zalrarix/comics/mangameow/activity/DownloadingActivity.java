/*
 * Lists every book that has download entries and opens ChapterDownloadingActivity for the tapped
 * book, passing its id and name as extras. An action mode puts BookDownloadingAdapter into
 * selection mode and turns off the left menu while it lasts. DeleteDownloadAsyncTask deletes the
 * selected books' rows together with their chapters, then rebuilds the adapter. hasDownloading
 * switches between the list and the empty view and clears or re-inflates the options menu to
 * match. onResume reloads from MangaDownloadingDAO so changes made on the chapter screen show up
 * on return.
 */
package zalrarix.comics.mangameow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.adapter.BookDownloadingAdapter;
import zalrarix.comics.mangameow.data.ChaperDownloadingDAO;
import zalrarix.comics.mangameow.data.MangaDownloadingDAO;
import zalrarix.comics.mangameow.entry.IdEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadingDb;
import zalrarix.comics.mangameow.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DownloadingActivity extends BaseActivity {
    ListView listDownload;
    BookDownloadingAdapter adapter;
    LinearLayout noDownloading;

    /**
     * App bar.
     */
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private ActionMode mActionMode;
    /**
     * Kept so hasDownloading can clear or re-inflate the menu later; null until
     * onCreateOptionsMenu has run.
     */
    private Menu mMenu;

    List<MangaDownloadingDb> mangaDownloadingDbs = null;
    MangaDownloadingDAO dao;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);
        Util.startFlurryAgent(this);
        listDownload = (ListView) findViewById(R.id.listDownload);
        noDownloading = (LinearLayout) findViewById(R.id.noDownloading);

        // Runs before the options menu exists, so its hasDownloading call cannot touch the menu;
        // onCreateOptionsMenu repeats the empty check itself.
        setUpData();

        initActionBar();

        addLeftMenu(this, mToolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.downloading, menu);
        mMenu = menu;
        // With no books, the menu is emptied so selection mode cannot be started on an empty list.
        if (mangaDownloadingDbs == null || mangaDownloadingDbs.size() == 0) {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_pause:
                mActionMode = this.startSupportActionMode(mActionModeCallback);
                setTitleActionMode(0);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpData() {
        dao = new MangaDownloadingDAO(this);
        mangaDownloadingDbs = dao.getAllMangaDownloading();
        adapter = new BookDownloadingAdapter(this, mangaDownloadingDbs);
        listDownload.setAdapter(adapter);
        listDownload.setOnItemClickListener(onClickDownloadingItem);
        if (mangaDownloadingDbs.size() == 0) {
            hasDownloading(false);
        } else {
            hasDownloading(true);
        }
    }

    private void setTitleActionMode(int number) {
        mActionMode.setTitle(number + " " + getResources().getString(R.string.selected));
    }

    private void initActionBar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(R.string.menu_downloading);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    private void hasDownloading(boolean hasDownloading) {
        if (hasDownloading) {
            noDownloading.setVisibility(View.GONE);
            listDownload.setVisibility(View.VISIBLE);
            if (mMenu != null) {
                // Cleared before inflating so repeated calls do not add the same items twice.
                mMenu.clear();
                getMenuInflater().inflate(R.menu.downloading, mMenu);
            }
        } else {
            noDownloading.setVisibility(View.VISIBLE);
            listDownload.setVisibility(View.GONE);
            if (mMenu != null) {
                mMenu.clear();
            }
        }
    }

    private void enableEditModeAdapter() {
        adapter.isPause = true;
        adapter.notifyDataSetChanged();
    }

    private void disableEditModeAdapter() {
        adapter.isPause = false;
        adapter.notifyDataSetChanged();
        adapter.refreshAllCheckBoxes();
    }

    private void deleteDownloading() {
        DeleteDownloadAsyncTask asyncTask = new DeleteDownloadAsyncTask();
        asyncTask.execute(null, null, null);
    }

    private void closeActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The left menu stays off for the whole selection session and is turned back on in
            // onDestroyActionMode.
            disableLeftMenu();
            enableEditModeAdapter();
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.edit_mode, menu);

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    deleteDownloading();
                    return true;
                case R.id.action_select_all:
                    adapter.selectAllItems();
                    setTitleActionMode(adapter.getNumItemsChecked(true));
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            disableEditModeAdapter();
            enableLeftMenu();
        }
    };

    AdapterView.OnItemClickListener onClickDownloadingItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In selection mode a tap toggles that row and updates the count in the title;
            // otherwise it opens the chapter screen.
            if (adapter.getIsPause()) {
                adapter.selectItemAtPosition(position);
                setTitleActionMode(adapter.getNumItemsChecked(false));
            } else {
                Intent intent = new Intent(DownloadingActivity.this,
                        ChapterDownloadingActivity.class);
                // The position indexes mangaDownloadingDbs directly, which matches the adapter
                // because onResume and the delete task assign the same list to both.
                intent.putExtra("BookId", mangaDownloadingDbs.get(position).getMangaId());
                intent.putExtra("MangaName", mangaDownloadingDbs.get(position).getMangaName());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (adapter != null) {
                mangaDownloadingDbs = dao.getAllMangaDownloading();
                adapter.setDataList(mangaDownloadingDbs);
                adapter.notifyDataSetChanged();
                // Decides the empty state from the adapter's count after the new list was given to
                // it.
                if (adapter.getCount() <= 0) {
                    hasDownloading(false);
                } else {
                    hasDownloading(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        Util.endFlurryAgent(this);
        super.onDestroy();
    }

    @Override
    protected int getCurrentTitleActivity() {
        return R.string.menu_downloading;
    }

    private class DeleteDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
        Dialog mProgressDialog;
        TextView tvPercent;

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            closeActionMode();
            doShowData();
        }

        /**
         * A new adapter replaces the old one, so all selection state is dropped; the ListView's
         * click listener stays set and reads the adapter field, which now points to the new one.
         */
        private void doShowData() {
            try {
                adapter.isPause = false;
                adapter.notifyDataSetChanged();
                mangaDownloadingDbs = dao.getAllMangaDownloading();
                adapter = new BookDownloadingAdapter(DownloadingActivity.this, mangaDownloadingDbs);
                listDownload.setAdapter(adapter);
                if (mangaDownloadingDbs.size() == 0) {
                    hasDownloading(false);
                } else {
                    hasDownloading(true);
                }
            } catch (Exception e) {
            }
        }


        @Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(DownloadingActivity.this,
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

        /**
         * For each selected id, finds the first loaded book with that mangaId and deletes both its
         * book row and all its chapter rows, then goes to the next id. Example: books 5 and 8 with
         * selection 8 give dao.deleteRow(8) and deleteChapterByBook(8).
         */
        private void doLoadData() {
            try {
                ChaperDownloadingDAO chaperDownloadingDAO = new ChaperDownloadingDAO();
                ArrayList<IdEntry> listDelete = adapter
                        .getListDeleteIDs();
                int size = listDelete.size();
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < mangaDownloadingDbs.size(); j++) {
                        if (mangaDownloadingDbs.get(j).getMangaId() == listDelete
                                .get(i).getId()) {
                            dao.deleteRow(mangaDownloadingDbs.get(j)
                                    .getMangaId());
                            chaperDownloadingDAO.deleteChapterByBook(
                                    mangaDownloadingDbs.get(j)
                                            .getMangaId()
                            );
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
