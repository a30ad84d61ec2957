/*
 * Shows the chapters queued for download for one book, taken from the "BookId" extra, and lets the
 * user select and delete them. The list is loaded first by LoadDownloadManagerAsyncTask behind a
 * dialog, then reloaded every 4 seconds by a Timer that builds a new ChapterDownloadingAdapter
 * each time. An action mode switches the adapter into selection mode and sets isEdit, which stops
 * the timer from replacing the adapter and losing selections. DeleteDownloadAsyncTask removes the
 * selected chapter rows and removes the book's own row once no chapters remain. The refresh action
 * restarts MangaDownloadService.
 */
package zalrarix.comics.mangameow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zalrarix.comics.mangameow.MangaDownloadService;
import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.adapter.ChapterDownloadingAdapter;
import zalrarix.comics.mangameow.data.ChaperDownloadingDAO;
import zalrarix.comics.mangameow.data.MangaDownloadingDAO;
import zalrarix.comics.mangameow.entry.ChapterDowloadingDb;
import zalrarix.comics.mangameow.entry.IdEntry;
import zalrarix.comics.mangameow.event.OnItemClickSelected;
import zalrarix.comics.mangameow.ui.MainMenu;
import zalrarix.comics.mangameow.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChapterDownloadingActivity extends BaseActivity implements OnItemClickSelected {
    private static final String TAG = ChapterDownloadingActivity.class.getName();
    ListView listDownload;
    ChapterDownloadingAdapter adapter;
    List<ChapterDowloadingDb> chapterDowloadingDbs;
    LinearLayout areaClick;
    LinearLayout boxBody;
    /**
     * Shared between the Timer thread and the UI thread; while true, the periodic reload does
     * nothing so the adapter holding the current selection is kept.
     */
    boolean isEdit = false;
    ChaperDownloadingDAO dao;

    /**
     * Read from the "BookId" intent extra, falling back to 1 when the extra is missing; every DAO
     * query and the final book-row delete use it.
     */
    private int bookId;

    MainMenu mainMenu;
    RelativeLayout menuMeow;
    /**
     * Null means no schedule is running; onPause cancels and nulls it so onResume knows to start a
     * new one.
     */
    Timer timer;

    private ActionMode mActionMode;
    private Toolbar mToolbar;
    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_downloading);
        Util.startFlurryAgent(this);
        listDownload = (ListView) findViewById(R.id.listDownload);
        bookId = getIntent().getIntExtra("BookId", 1);
        dao = new ChaperDownloadingDAO();

        // The load runs off the UI thread, but the timer started next fires its first tick with no
        // delay and also reloads on the UI thread, so the list can be built twice at startup.
        LoadDownloadManagerAsyncTask asyncTask = new LoadDownloadManagerAsyncTask();
        asyncTask.execute(null, null, null);
        startTimeSchedule();

        initActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chapter_downloading, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back key.
                super.onBackPressed();
                break;
            case R.id.action_pause:
                // Starting the mode calls onCreateActionMode, which puts the adapter into
                // selection mode; the title then shows a count of 0.
                mActionMode = this.startSupportActionMode(mActionModeCallback);
                setTitleActionMode(0);
                break;
            case R.id.action_refresh:
                refreshDownload();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionBar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(getIntent().getStringExtra("MangaName"));

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
    }

    private void refreshDownload() {
        Toast.makeText(
                this,
                getResources().getString(R.string.message_restart_download_service),
                Toast.LENGTH_LONG).show();
        this.continueDownload();
    }

    /**
     * Stops and then starts the service so it begins again from its current queue; any failure is
     * only logged, and the screen carries on.
     */
    public void continueDownload() {
        try{
            Intent service = new Intent(this, MangaDownloadService.class);

            stopService(service);
            startService(service);
        }catch (Exception ex){
            Log.e(TAG, "Cannot stop/start download service");
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Runs before the menu is inflated so isEdit is already set, which halts the timer's
            // reloads for the whole selection session.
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
            // Cleared so a later closeActionMode call does not finish a mode that has already
            // ended.
            mActionMode = null;
            disableEditModeAdapter();
        }
    };

    private void setTitleActionMode(int number) {
        mActionMode.setTitle(number + " " + getResources().getString(R.string.selected));
    }

    private void enableEditModeAdapter() {
        isEdit = true;
        adapter.isPause = true;
        adapter.notifyDataSetChanged();
    }

    private void disableEditModeAdapter() {
        isEdit = false;
        adapter.isPause = false;
        adapter.notifyDataSetChanged();
        // Called after leaving selection mode so the rows drawn by the adapter reflect the cleared
        // edit state.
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
    AdapterView.OnItemClickListener onClickChapterDownloading = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps act only while the adapter is in selection mode; in normal mode a tap on a
            // chapter does nothing on this screen.
            if (adapter.isPause) {
                adapter.selectItemAtPosition(position);
                setTitleActionMode(adapter.getNumItemsChecked(false));
            }
        }
    };

    /**
     * Empty because the adapter is given this activity as its OnItemClickSelected listener and no
     * action is needed here.
     */
    @Override
    public void onItemClickSelected() {

    }

    /**
     * Refreshes every 4000 ms, starting at once. A tick does nothing while isEdit is set;
     * otherwise it reloads the list on the UI thread and installs a brand-new adapter, dropping
     * any state the old one held. onPause cancels this timer and onResume starts a new one.
     */
    private void startTimeSchedule() {
        try {
            if (timer == null) {
                timer = new Timer();
            }
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Checked on the timer thread to avoid posting a reload at all during edit
                    // mode.
                    if (!isEdit) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because edit mode may have
                                // started between the post and this run.
                                if (isEdit) {
                                    return;
                                }
                                chapterDowloadingDbs = dao
                                        .getChapterDownloadingByBookId(bookId);
                                // A null result leaves the current adapter and list untouched.
                                if (chapterDowloadingDbs != null) {
                                    adapter = new ChapterDownloadingAdapter(
                                            ChapterDownloadingActivity.this,
                                            chapterDowloadingDbs);
                                    adapter.setOnItemClickSelected(ChapterDownloadingActivity.this);
                                    listDownload.setAdapter(adapter);
                                    listDownload.setOnItemClickListener(onClickChapterDownloading);
                                }
                            }
                        });
                    }
                }
            }, 0, 4000);
        } catch (Exception e) {
        }
    }

    /**
     * The adapter is refreshed in place rather than replaced, so this only runs once a load has
     * already created one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (adapter != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            chapterDowloadingDbs = dao.getChapterDownloadingByBookId(bookId);
                            adapter.updateList(chapterDowloadingDbs);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
        // After onCreate the timer already exists, so only a resume following onPause schedules a
        // new one.
        if (timer == null) {
            startTimeSchedule();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            // A cancelled java.util.Timer cannot take new tasks, so the field is nulled to make
            // onResume build a fresh Timer.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        Util.endFlurryAgent(this);
        super.onDestroy();
    }

    @Override
    protected int getCurrentTitleActivity() {
        return -1;
    }

    /**
     * onPreExecute shows a dialog on the UI thread, doInBackground fills the shared
     * chapterDowloadingDbs field, and onPostExecute closes the dialog and builds the first adapter
     * from that field.
     */
    private class LoadDownloadManagerAsyncTask extends AsyncTask<Void, Void, Void> {
        Dialog mProgressDialog;
        TextView tvPercent;

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            doShowData();
        }

        private void doShowData() {
            try {
                if (chapterDowloadingDbs != null) {
                    adapter = new ChapterDownloadingAdapter(ChapterDownloadingActivity.this,
                            chapterDowloadingDbs);
                    adapter.setOnItemClickSelected(ChapterDownloadingActivity.this);
                    adapter.setNotifyOnChange(true);
                    listDownload.setAdapter(adapter);
                    listDownload.setOnItemClickListener(onClickChapterDownloading);
                }
            } catch (Exception e) {
            }
        }


        @Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(ChapterDownloadingActivity.this,
                    R.style.Theme_Dialog);
            mProgressDialog.setContentView(R.layout.custom_dialog);
            tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
            tvPercent.setText("0 kb");
            // The percent label is hidden, so the dialog only signals that work is in progress.
            tvPercent.setVisibility(View.INVISIBLE);
            // The user may dismiss the dialog; the background load still finishes and
            // onPostExecute still runs.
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
                chapterDowloadingDbs = dao
                        .getChapterDownloadingByBookId(bookId);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes the chapters chosen in selection mode in the background, then leaves selection mode
     * and reloads the list from the DAO.
     */
    private class DeleteDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
        Dialog mProgressDialog;
        TextView tvPercent;

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            // Finishing the mode runs onDestroyActionMode, which clears mActionMode and takes the
            // adapter out of selection mode before the reload below.
            closeActionMode();
            doShowData();
        }

        private void doShowData() {
            try {
                isEdit = false;
                adapter.isPause = false;
                adapter.notifyDataSetChanged();
                chapterDowloadingDbs = dao
                        .getChapterDownloadingByBookId(bookId);
                adapter.updateList(chapterDowloadingDbs);
                adapter.notifyDataSetChanged();
                // When the last chapter is gone, the list is hidden and the book's row is deleted
                // from MangaDownloadingDAO, so the book list no longer shows it when it reloads.
                if (chapterDowloadingDbs.size() == 0) {
                    listDownload.setVisibility(View.GONE);
                    MangaDownloadingDAO daoDownloadingDAO = new MangaDownloadingDAO(
                            ChapterDownloadingActivity.this);
                    daoDownloadingDAO.deleteRow(bookId);
                } else {
                    listDownload.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }


        @Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(ChapterDownloadingActivity.this,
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
         * For each selected id, scans the loaded chapters and deletes the first one whose
         * chapterId matches, then moves on; ids with no loaded match are skipped. Example: loaded
         * chapters 10, 11, 12 and selected ids 11, 12 give deleteRow(11) then deleteRow(12).
         */
        private void doLoadData() {
            try {
                ArrayList<IdEntry> listDelete = adapter
                        .getListDeleteIDs();
                int size = listDelete.size();
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < chapterDowloadingDbs.size(); j++) {
                        if (chapterDowloadingDbs.get(j).getChapterId() == listDelete
                                .get(i).getId()) {
                            dao.deleteRow(chapterDowloadingDbs.get(j)
                                    .getChapterId());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
