package zalrarix.comics.mangameow.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.adapter.SourceListViewAdapter;
import zalrarix.comics.mangameow.entry.SourceEntry;
import zalrarix.comics.mangameow.entry.SourceResponse;
import zalrarix.comics.mangameow.ui.MainMenu;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.DefUrl;
import zalrarix.comics.mangameow.util.FileUtil;
import zalrarix.comics.mangameow.util.Util;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists sources grouped under language headers. A new selection is saved immediately and reported
 * to the caller as RESULT_SOURCE_CHANGED on back.
 */
public class SourceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The result reported on back when the selected source changed.
	 */
	public static final int RESULT_SOURCE_CHANGED = 2;
	private static final String TAG = SourceActivity.class.getName();
	private Toolbar mToolbar; 
	private ActionBar mActionBar;
	LinearLayout boxBody, areaClick;
	ListView listSource;
	RelativeLayout menuMeow;
	SourceListViewAdapter adapter;
	boolean isRefresh = false;
	MainMenu mainMenu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_source);
	    Util.startFlurryAgent(this);
		listSource = (ListView) findViewById(R.id.listSource);
		// initData also starts the background load, which needs listSource to be set first.
		initData();
		initActionBar();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filter, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_refresh:
				refreshFilter();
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
    	setTitle(R.string.source_label);
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
    }
    /**
	 * init source data & action
	 */
	public void initData(){
		// Asyntask to do some task in background
		LoadSourceAsyncTask loadSourceTask = new LoadSourceAsyncTask();
		loadSourceTask.execute(null, null, null);
		// init action on list source
		listSource.setOnItemClickListener(this);
	}
	/**
	 * Row list for the adapter, with header rows mixed in, so list positions index it directly. It
	 * is null until the load finishes.
	 */
	List<SourceEntry> sourceEntryWithHeader;

	
	/**
	 * reset the selected source to the default source
	 */
	private void refreshFilter(){
		// Falls back to index 0 when no name matches defaultSource, ignoring case. An empty
		// sourceData makes get(0) throw. Like a click, this choice is saved to the cache file.
		if(ApplicationParams.sourceData != null){
			int index = 0;
			for(int i=0;i<ApplicationParams.sourceData.size(); i++){
				if (ApplicationParams.sourceData.get(i).name.toLowerCase().equals(ApplicationParams.defaultSource.toLowerCase())) {
					index = i;
					break;
				}
			}
			saveSourceCache(ApplicationParams.sourceData.get(index));
			if(adapter != null)
				adapter.refresh();
			isRefresh = true;
		}
	}
	
	/**
	 * Select a source from the list
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(sourceEntryWithHeader != null){
			// Header rows and the source that is already selected are ignored; with no selection
			// yet, any source row is taken.
			if(sourceEntryWithHeader.get(position).isSection == false && (ApplicationParams.selectedSource == null || sourceEntryWithHeader.get(position).id != ApplicationParams.selectedSource.id)) {
				saveSourceCache(sourceEntryWithHeader.get(position));
				adapter.selectRow(position);
				isRefresh = true;
			}
		}
	}

	private void saveSourceCache(SourceEntry entry) {
		ApplicationParams.selectedSource = entry;
		Gson gson = new Gson();
		// Stores the selected entry as JSON in the cache file.
		FileUtil.writeStringToSDCard(this, DefUrl.FILE_CACHE_SELECTED_SOURCE, gson.toJson(ApplicationParams.selectedSource));
	}

	@Override
	public void onBackPressed() {
		if(isRefresh){
			// tell the caller that the source changed
			setResult(RESULT_SOURCE_CHANGED);
		}
		super.onBackPressed();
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

	/**
	 * Asynctask to get sources data
	 */
	private class LoadSourceAsyncTask extends AsyncTask<Void, Void, Void>{
		Dialog mProgressDialog;
		TextView tvPercent;
		boolean isLostInternet = false;

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			doShowData();
		}
		/**
		 * show data on sources list
		 */
		private void doShowData() {
			if(isLostInternet){
				Toast.makeText(SourceActivity.this,  getResources().getString(R.string.message_cannot_connect_internet), Toast.LENGTH_LONG).show();
			}else{
				try{
					if(ApplicationParams.sourceData != null){
						// get source data & separate normally 
						List<SourceEntry> listSourceData = ApplicationParams.sourceData;
						// get languages
						List<String> listLanguages = new ArrayList<String>();
						
						// Languages are collected in first-seen order, which sets the header
						// order. For example, sources A(en), B(ja), C(en) give [en header, A, C,
						// ja header, B].
						for (int i = 0; i < listSourceData.size(); i++) {
							String dataLanguage = listSourceData.get(i).language;
							if(listLanguages.contains(dataLanguage) == false)
								listLanguages.add(dataLanguage);
						}
						// assign to new list
						sourceEntryWithHeader = new ArrayList<SourceEntry>();
						
						for(int i=0;i<listLanguages.size();i++){
							SourceEntry entry = new SourceEntry();
							entry.isSection = true;
							entry.name = CommonUtils.getFullNameLanguage(listLanguages.get(i));
							sourceEntryWithHeader.add(entry);
							for (int j = 0; j < listSourceData.size(); j++) {
								String sourceLanguage = listSourceData.get(j).language;
								if(listLanguages.get(i).equalsIgnoreCase(sourceLanguage)){
									sourceEntryWithHeader.add(listSourceData.get(j));
								}
							}
						}
						
						adapter = new SourceListViewAdapter(SourceActivity.this, sourceEntryWithHeader);
						listSource.setAdapter(adapter);
					}
				}catch (Exception e) {
					Log.e(TAG, "there is an exception occurs while getting source data", e);
				}
			}
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(SourceActivity.this, R.style.Theme_Dialog);
			mProgressDialog.setCancelable(true);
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
		 * get data Source data from link or cache
		 */
		private void doLoadData() {
			try {
				// Data already in memory is reused. Otherwise the cache file is tried first, and
				// the network is used only when the file is empty or missing.
				if(ApplicationParams.sourceData == null){
					Gson gson = new Gson();
					String sourceStr = FileUtil.readDataFromFileSDcard(SourceActivity.this, DefUrl.getFileCacheSources());
					SourceResponse response = null;

					if(sourceStr != null && !sourceStr.equals("")){
						response = gson.fromJson(sourceStr, SourceResponse.class);
						ApplicationParams.sourceData = response.source;
					}else{
						if(ApplicationParams.sourceData == null){
							if (Util.isConnectionAvailable(SourceActivity.this)) {
								response = NetworksUtils.getJsonToObjectFromURL(SourceActivity.this, DefUrl.URL_SOURCE_GET, SourceResponse.class, DefUrl.getFileCacheSources());
								// A null response leaves sourceData null, so the list stays empty
								// and no toast is shown.
								ApplicationParams.sourceData = response != null ? response.source : null;
							}else{
								// no connect internet
								isLostInternet = true;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any load or parse error keeps the current selection and shows the cannot-connect
				// message, as a missing connection does.
				isLostInternet = true;
				Log.e(TAG, "Error occured while loading source - Message: " + e.getMessage(), e);
			}
		}
	}
}
