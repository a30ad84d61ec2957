/*
 * Shows a settings list whose first row displays the size of the app cache folder, and sends taps
 * on the other rows to a feedback email, an about page, the store listing or a full reset. The
 * cache size is computed on a background AsyncTask started in both onCreate and onResume, then
 * written into listItem[0] before the adapter is notified. The reset runs on a second AsyncTask
 * that clears shared ApplicationParams state, empties four DAOs and deletes the app folder, then
 * closes the catalog and this activity.
 */
package zalrarix.comics.mangameow.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.adapter.SettingAdapter;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.BookFavoriteDAO;
import zalrarix.comics.mangameow.data.MangaDownloadDAO;
import zalrarix.comics.mangameow.data.MangaRecentDAO;
import zalrarix.comics.mangameow.model.SettingItem;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.DefUrl;
import zalrarix.comics.mangameow.util.FileUtil;
import zalrarix.comics.mangameow.util.Util;

import java.io.File;

public class SettingActivity extends BaseActivity {
	private Toolbar mToolbar; 
	private ActionBar mActionBar;
	private ListView mListView;
	private SettingAdapter mAdapter;
	private SettingItem[] listItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Util.startFlurryAgent(this);
		initActionBar();
		// initSettingItems must run before the size task starts, because the task's onPostExecute
		// writes into listItem and notifies mAdapter.
		initSettingItems();

		ReadDataAsyncTask asyncTask = new ReadDataAsyncTask();
		asyncTask.execute(null, null, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// Home/up behaves like back, and the event still falls through to the superclass.
				super.onBackPressed();
				break;
	
			default:
				break;
		}
	    return super.onOptionsItemSelected(item);
	}
	/**
	 * init action bar
	 */
    private void initActionBar() {
    	mToolbar = (Toolbar) findViewById(R.id.toolbar);
    	setSupportActionBar(mToolbar);
    	addLeftMenu(this, mToolbar);
    	setTitle(R.string.menu_setting);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
    }
    /**
     * init list items
     */
    private void initSettingItems() {
		mListView = (ListView) findViewById(R.id.list_settings);

		listItem = getListSettingItem();

		mAdapter = new SettingAdapter(this, listItem);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onClickListSettings);
	}
	
	/**
	 * Row order matters: onItemClick dispatches by position, and index 0 is the storage row that
	 * ReadDataAsyncTask updates. Its "0 Kb" text shows only until the computed size arrives.
	 */
	private SettingItem[] getListSettingItem() {
		SettingItem[] list = {
				new SettingItem(R.drawable.setting_tab_storage, R.string.storage_used_label, "0 Kb"),
				new SettingItem(R.drawable.setting_tab_send_feedback, R.string.send_feedback_label, ""),
				new SettingItem(R.drawable.setting_tab_about_us, R.string.about_us_label, ""),
				new SettingItem(R.drawable.setting_tab_rate_review, R.string.rate_review_label, ""),
				new SettingItem(R.drawable.setting_tab_reset_app, R.string.reset_app_label, "") };
		return list;
	}

	private AdapterView.OnItemClickListener onClickListSettings = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0, the storage row, has no case, so tapping it does nothing.
			switch (position) {
			case 1:
				sendFeedback();
				break;
			case 2:
				aboutUs();
				break;
			case 3:
				//rate review
				rateReview();
				break;
			case 4:
				resetApp();
				break;
			}
		}
	};

	/**
	 * send feedback
	 */
	private void sendFeedback() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@feedback.example" });
		email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for manga meow android");
		email.putExtra(Intent.EXTRA_TEXT, "");
		// need this to prompts email client only
		email.setType("message/rfc822");
		// A chooser lets the user pick among the apps that handle message/rfc822.
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}
	
	/**
	 * go to about us page
	 */
	private void aboutUs(){
		if (DefUrl.URL_ABOUT != "") {
			Uri uri = Uri.parse(DefUrl.URL_ABOUT);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * rate review
	 */
	private void rateReview(){
		// The market scheme opens the store app's listing for this package. If no app can handle
		// it, ActivityNotFoundException is caught and a toast is shown instead.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.couldnt_launch_market), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * reset app
	 */
	private void resetApp(){
		ResetAppAsyncTask resetAppAsyncTask = new ResetAppAsyncTask();
		resetAppAsyncTask.execute(null, null, null);
	}
	
	/**
	 * get app folder size
	 */
    private String getAppFolderSize(){
    	// A folder size of exactly 0 keeps this default text.
    	String folderSize = "0 byte";
		float temp_size = 0;
		// total size of files
		File file = Util.getCacheDir();
		long folder_size = FileUtil.getFolderSize(file);
		// convert size of file
		if (folder_size > 1024) {
			temp_size = folder_size / (float) 1024;
			if (folder_size > 1048576) {
				temp_size = folder_size / (float) 1048576;
				if (folder_size > 1073741824) {
					temp_size = folder_size / (float) 1073741824;
					folderSize = String.format("%.02f Gb", temp_size);
				} else {
					folderSize = String.format("%.02f Mb", temp_size);
				}
			} else {
				folderSize = String.format("%.02f Kb", temp_size);
			}
		} else if (folder_size != 0) {
			folderSize = Long.toString(folder_size) + " bytes";
		}
		return folderSize;
    }
    
	protected void onResume() {
		super.onResume();
		// Any exception from creating or starting the task is swallowed, so resuming the screen
		// does not fail here.
		try{
			ReadDataAsyncTask asyncTask = new ReadDataAsyncTask();
			asyncTask.execute(null, null, null);
		}catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the Flurry session started in onCreate before the activity is torn down.
		Util.endFlurryAgent(this);
		super.onDestroy();
	}

	@Override
	protected int getCurrentTitleActivity() {
		return R.string.menu_setting;
	}
	/**
	 * AsyncTask class to load aplication cache size
	 */
	private class ReadDataAsyncTask extends AsyncTask<Void, Void, Void>{
		/**
		 * The dialog is created on the UI thread in onPreExecute and dismissed in onPostExecute.
		 * tvPercent is hidden, so only the dialog layout shows.
		 */
		Dialog mProgressDialog;
		TextView tvPercent;
		/**
		 * Written by doInBackground on the worker thread and read in onPostExecute. AsyncTask runs
		 * these in that order.
		 */
		String size = "";

		@Override
		protected void onPostExecute(Void result) {
			// A screen destroyed meanwhile (rotation, back) has lost the dialog's window.
			if (!getSupportFragmentManager().isDestroyed()) {
				mProgressDialog.dismiss();
			}
			// assign folder size to setting item
			listItem[0].setSubcription(size);
			// noti data changed to show
			mAdapter.notifyDataSetChanged();
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(SettingActivity.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Walks the cache folder off the UI thread, since summing file sizes can take a while.
			size = getAppFolderSize();
			return null;
		}
	}
	/**
	 * AsyncTask class to reset app
	 */
	private class ResetAppAsyncTask extends AsyncTask<Void, Void, Void>{
		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected void onPostExecute(Void result) {
			// Uses the same guard as the size task: the dialog is dismissed only while the
			// fragment manager is not destroyed.
			if (!getSupportFragmentManager().isDestroyed()) {
				mProgressDialog.dismiss();
			}
			// After the reset, the catalog and this screen are both closed, so the user leaves
			// settings.
			doShowData();
		}

		/**
		 * finish catalog and this activity
		 */
		private void doShowData() {
			// If finishing the catalog throws, the exception is ignored and finish() is skipped
			// too, because both calls share this try.
			try {
				CatalogActivity.finishedCatalog();
				finish();
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(SettingActivity.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the worker thread. Each step in doLoadData has its own catch, so a failing
			// step does not stop the steps after it.
			doLoadData();
			return null;
		}

		/**
		 * reset all data of user
		 */
		private void doLoadData() {
			try {
				// Each cached category list is cleared before its reference is dropped, so any
				// other holder of the same list object also sees it empty.
				if (ApplicationParams.categoryTab1Entries != null) {
					try{
						ApplicationParams.categoryTab1Entries.clear();
						ApplicationParams.categoryTab1Entries = null;
					}catch (Exception e) {}
				}
				if (ApplicationParams.categoryTab2Entries != null) {
					try{
						ApplicationParams.categoryTab2Entries.clear();
						ApplicationParams.categoryTab2Entries = null;
					}catch (Exception e) {}
				}
				if (ApplicationParams.categoryTab3Entries != null) {
					try{
						ApplicationParams.categoryTab3Entries.clear();
						ApplicationParams.categoryTab3Entries = null;
					}catch (Exception e) {}
				}

				if (ApplicationParams.selectedManga != null) {
					try{
						ApplicationParams.selectedManga = null;
					}catch (Exception e) {}
				}
				// Unlike the tab lists, genresFilter is only emptied and keeps its reference.
				if(ApplicationParams.genresFilter != null){
					try{
						ApplicationParams.genresFilter.clear();
					}catch (Exception e) {}
				}
				if (ApplicationParams.selectedSource != null) {
					try{
						ApplicationParams.selectedSource = null;
					}catch (Exception e) {}
				}
				if (ApplicationParams.selectedCatalog != null) {
					try{
						ApplicationParams.selectedCatalog = null;
					}catch (Exception e) {}
				}
				//delete manga
				try{
					// The four DAOs are emptied in turn, each in its own try, so a failing table
					// does not keep the others from being cleared.
					BookChapterDAO bookChapterDAO = new BookChapterDAO(SettingActivity.this);
					bookChapterDAO.deleteAllRecord();
				}catch (Exception e) {}
				try{
					BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(SettingActivity.this);
					bookFavoriteDAO.deleteAllRecord();
				}catch (Exception e) {}
				try{
					MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(SettingActivity.this);
					mangaDownloadDAO.deleteAllRecord();
				}catch (Exception e) {}
				try{
					MangaRecentDAO mangaRecentDAO = new MangaRecentDAO(SettingActivity.this);
					mangaRecentDAO.deleteAllRecord();
				}catch (Exception e) {}
				//delete folder
				try{
					// Folder deletion comes after the DAO steps and runs even if any of them
					// failed.
					FileUtil.deleteAppFolder(SettingActivity.this);
				}catch (Exception e) {}
			} catch (Exception e) {}
		}
	}
}
