/*
 * Shows one manga's detail screen and lets the user queue its chapters for download. onCreate sets
 * up the banners from a stored purchase flag and reads the IsRecent and IsLibrary intent extras.
 * It then starts LoadMangaDetailAsyncTask, which fills the shared ApplicationParams.selectedManga
 * either from a JSON URL built from the selected source and catalog or from a stored download row.
 * Once that finishes, a two-page pager (summary, chapters) with sliding tabs is built. The
 * download popup first writes a download row on the UI thread, then InitDownloadAsyncTask writes
 * per-chapter rows in the background and starts MangaDownloadService.
 */
package zalrarix.comics.mangameow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import zalrarix.comics.mangameow.MangaDownloadService;
import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.adapter.ChapterSelectedDownloadAdapter;
import zalrarix.comics.mangameow.adapter.ScreenSlidePagerAdapter;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.ChaperDownloadingDAO;
import zalrarix.comics.mangameow.data.MangaDownloadDAO;
import zalrarix.comics.mangameow.data.MangaDownloadingDAO;
import zalrarix.comics.mangameow.data.lazyloading.ImageLoader;
import zalrarix.comics.mangameow.entry.ChapterDowloadingDb;
import zalrarix.comics.mangameow.entry.ChapterEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadDb;
import zalrarix.comics.mangameow.entry.MangaDownloadingDb;
import zalrarix.comics.mangameow.entry.MangaResponse;
import zalrarix.comics.mangameow.fragment.BaseFragment;
import zalrarix.comics.mangameow.fragment.bookdetail.BookDetailChapters;
import zalrarix.comics.mangameow.fragment.bookdetail.BookDetailSummary;
import zalrarix.comics.mangameow.ui.MainMenu;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.Def;
import zalrarix.comics.mangameow.util.Util;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;
import zalrarix.comics.mangameow.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class BookDetailActivity extends BaseActivity {
	private static final String TAG = BookDetailActivity.class.getSimpleName();

	/**
	 * Set from the intent extras in onCreate and read by the loader task and onCreateOptionsMenu;
	 * being static, they keep the last opened screen's values across instances.
	 */
	public static boolean isRecent = false;
	public static boolean isLibrary = false;
	private Toolbar mToolbar;
	private ActionBar mActionBar;
	private ViewPager mPager;
	public ImageLoader imageLoader;
	MainMenu mainMenu;
	private ScreenSlidePagerAdapter mPagerAdapter;

	private SlidingTabLayout mSlidingTabLayout;


	/**
	 * Filled by the loader task from the network or from stored JSON; its mangaDetail becomes
	 * ApplicationParams.selectedManga.
	 */
	public MangaResponse mangaResponse = null;

	int defaultTabHight = 50;
	int pagerViewIndex = 0;
	/**
	 * Rebuilt each time the popup opens with a loaded manga, otherwise it keeps its previous value
	 * or stays null; doSaveDownloadDb reads its checked chapters when isDownloadAll is false.
	 */
	ChapterSelectedDownloadAdapter adapter = null;
	RelativeLayout menuMeow;
	private Dialog dialogSelected;
	TextView tvDownloadAll;
	TextView tvDownloadSelected;
	ImageButton btnDoneSelected;
	ImageButton btnSelectAll;
	ImageButton btnClearSelected;
	TextView tvTitleManga;
	ListView lsChapter;
	/**
	 * Set by whichever popup text was clicked just before downloadChapter, then read on the
	 * background thread to decide between writing every chapter and only the checked ones.
	 */
	private boolean isDownloadAll = true;
	LinearLayout boxBody;
	LinearLayout areaClick;
	private BookDetailChapters fragmentChapter;

	private BookDetailSummary fragmentSumary;
	List<BaseFragment> fragments ;

	private Banner startAppBanner;
	private AdView admobBanner;


	/**
	 * Start loading the manga detail
	 */
	private void initData() {
		try {
			// execute runs onPreExecute synchronously, so the progress dialog is up before
			// onCreate continues; the null parameters are ignored by doInBackground, and any
			// exception from starting the task is swallowed.
			LoadMangaDetailAsyncTask loadMangaDetailTask = new LoadMangaDetailAsyncTask();			
			loadMangaDetailTask .execute(null, null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Handle method onCreate()
	 * 
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialised before setContentView inflates the layout, which holds a StartApp Banner
		// view.
		StartAppSDK.init(this, getResources().getString(R.string.startapp_id), true);
		setContentView(R.layout.activity_book_detail);
		Util.startFlurryAgent(this);
		//Get user payment info
		SharedPreferences settings=getSharedPreferences(Def.SHARE_REF_NAME, 0);
		// A preference that was never stored reads as false, so the banners are handled as for an
		// unpaid user.
		boolean isPurchased = settings.getBoolean("HAS_USER_PAID", false);
		
		admobBanner = (AdView) findViewById(R.id.adView);
		startAppBanner = (Banner) findViewById(R.id.startAppBanner);
        handleAdmobAndStartAppBanners(admobBanner, startAppBanner, isPurchased);


		// These must be set before initData, because the loader reads them in the background;
		// missing extras default to false, which selects the network load.
		isRecent = getIntent().getBooleanExtra("IsRecent", false);
		isLibrary = getIntent().getBooleanExtra("IsLibrary", false);
		mPager = (ViewPager) findViewById(R.id.viewPager);


		initData();
		initActionBar();
	}

	/*
	 * onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The stored-library menu and the other menu are chosen by the flag read in onCreate.
		if(isLibrary) {
			getMenuInflater().inflate(R.menu.bookdetail_library, menu);
		} else {
			getMenuInflater().inflate(R.menu.bookdetail_not_library, menu);	
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * onOptionsItemSelected - Set listening for action bar button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Unmatched ids fall through to super; the home case also reaches super after
		// onBackPressed.
		switch (id)
		{
    		// Edit book
    		case R.id.action_edit:
    			editChapters();
    			break;
    		// Download book
    		case R.id.action_download:
    			showDownloadPopup();
    			break;
    		case android.R.id.home:
    			super.onBackPressed();
    			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Initial ActionBar
	 * 
	 */
	private void initActionBar()
	{
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(mToolbar);

		// Without a selected catalog the toolbar keeps the default title.
		if(ApplicationParams.selectedCatalog!=null) {
			setTitle(ApplicationParams.selectedCatalog.name);
		}
		mActionBar = getSupportActionBar();
		// The resulting home click is handled in onOptionsItemSelected as a back press.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
	}

	/**
	 * initTabs
	 */
	private void  initTabs(){
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		// Every position returns the same colour, so both tabs share one indicator colour.
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return Color.parseColor("#75B2B7");
			}
		});
		// Requires the pager adapter to be set already, which is why loadFragmentPage calls this
		// last.
		mSlidingTabLayout.setViewPager(mPager);
	}

	/**
	 * Method edit chapters
	 * 
	 */
	private void editChapters() {
		// Page 1 is the chapters fragment, matching the order in loadFragmentPage. The pager is
		// filled only after the detail has loaded, and after a rotation it shows the restored
		// fragments rather than fragmentChapter, so the fragment is taken from the pager.
		if (mPagerAdapter == null) {
			return;
		}
		mPager.setCurrentItem(1);
		((BookDetailChapters) mPagerAdapter.instantiateItem(mPager, 1)).enableEdit();

	}


	/**
	 * Show the popup for choosing chapters to download
	 * 
	 */
	public void showDownloadPopup(){
		// A new dialog and new listeners are built on every call, so the view fields always point
		// at the latest popup.
		dialogSelected = new Dialog(this);
		dialogSelected.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSelected.setContentView(R.layout.download_dialog);

		tvDownloadAll =(TextView) dialogSelected.findViewById(R.id.tvDownloadAll);
		tvDownloadSelected =(TextView) dialogSelected.findViewById(R.id.tvDownloadSelected);

		btnClearSelected = (ImageButton)dialogSelected.findViewById(R.id.btn_clear_selected);
		btnDoneSelected = (ImageButton)dialogSelected.findViewById(R.id.library_button_done);
		btnSelectAll = (ImageButton)dialogSelected.findViewById(R.id.btn_select_all);
		
		btnClearSelected.setOnClickListener(popupDownloadWindowClicked);
		btnDoneSelected.setOnClickListener(popupDownloadWindowClicked);
		tvDownloadAll.setOnClickListener(popupDownloadWindowClicked);
		tvDownloadSelected.setOnClickListener(popupDownloadWindowClicked);
		btnSelectAll.setOnClickListener(popupDownloadWindowClicked);


		tvTitleManga = (TextView)dialogSelected.findViewById(R.id.title_manga);
		// The counter starts at 0 before the list is filled.
		setPopupName(0);
		lsChapter = (ListView)dialogSelected.findViewById(R.id.lsChapter);

		// Any exception is swallowed and the dialog is still shown, possibly with an empty list.
		try {
			if (ApplicationParams.selectedManga != null) {
				// Re-read from this activity's own intent, since the static field may have been
				// overwritten by another instance.
				isLibrary = getIntent().getBooleanExtra("IsLibrary", false);
				if (!isLibrary) {
					// Outside the library the list comes from the loaded manga; inside it comes
					// from the chapters stored for that book id. Both lists pass through
					// Util.reverseListChapters before display.
					List<ChapterEntry> chapters = ApplicationParams.selectedManga.chapters;
					chapters = Util.reverseListChapters(chapters);
					adapter = new ChapterSelectedDownloadAdapter(this, chapters);
				} else {
					BookChapterDAO chapterDAO = new BookChapterDAO(this);
					List<ChapterEntry> chapters = chapterDAO.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
					chapters = Util.reverseListChapters(chapters);
					adapter = new ChapterSelectedDownloadAdapter(this, chapters);
				}
				lsChapter.setAdapter(adapter);
				lsChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		            public void onItemClick (AdapterView<?> parent, View view, 
		                                     int position, long id) {
		            	// After every tap the title counter is recomputed from the adapter rather
		            	// than tracked here.
		            	adapter.selectItem(position);
		            	setPopupName(adapter.getNumItemsChecked());
		            }
		 
		        });
			}
		}catch(Exception exc) {

		}
		dialogSelected.show();
	}
	
	/**
	 * Method set popup name
	 * @param number
	 */
	private void setPopupName(int number){
		// For example, 3 becomes the title "3 selected".
		tvTitleManga.setText(String.valueOf(number) + " selected");
	}



	/**
	 * Method lazy load fragment
	 */
	private void loadFragmentPage() {
		// Initial first screen data
		fragments = null;
		// A fresh list and fresh fragments are made on each call, and both fragments receive the
		// same empty Bundle.
		fragments = new ArrayList<>();
		Bundle args = new Bundle();
		fragmentSumary = BookDetailSummary.newInstance(args);
		fragmentChapter = BookDetailChapters.newInstance(args);

		fragments.add(fragmentSumary);
		fragments.add(fragmentChapter);

		// The summary is added first and the chapters second, so their pager positions are 0 and
		// 1.
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);

		// The limit equals the page count, so both fragments stay alive while the user switches
		// tabs.
		mPager.setOffscreenPageLimit(fragments.size());
		mPager.setAdapter(mPagerAdapter);
		initTabs();
	}

	/**
	 * Do all action in download popup
	 */
	View.OnClickListener popupDownloadWindowClicked = new  View.OnClickListener() {
	     public void onClick(View v) {
	    	 switch (v.getId())
 	    	 {
				 // Done only closes the popup and starts no download.
				 case R.id.library_button_done:
					 dialogSelected.dismiss();
					 break;
	    		 case R.id.btn_clear_selected:
	    			 // Resets the counter to 0 directly, since nothing is checked after clearing. The
	    			 // adapter is missing when the popup opened without a loaded manga.
	    			 if (adapter != null) {
	    				 adapter.clearSelectAll();
	    				 setPopupName(0);
	    			 }
	    			 break;
	    		 case R.id.btn_select_all:
	    			 if (adapter != null) {
	    				 adapter.selectAllCheckBoxes();
	    				 setPopupName(adapter.getNumItemsChecked());
	    			 }
	    			 break;
				 case R.id.tvDownloadAll:
					 // The flag must be set before downloadChapter, because the background task
					 // reads it later.
					 isDownloadAll = true;
					 downloadChapter();
					 break;
				 
				 case R.id.tvDownloadSelected:
					 //Download selected chapters
					 isDownloadAll = false;
					 downloadChapter();
					 break;
				 default:
					 break;
 	    	 }
	    	 
	     }
	};

	/**
	 * Method download chapters
	 * 
	 */
	private void downloadChapter() {
		try {
			// Check total download
			MangaDownloadDAO downloadDAO = new MangaDownloadDAO(this);
			// Counts the stored download rows; with maxDownloadItem 3, two rows allow another
			// download and three rows open the purchase dialog.
			int downloadCount = downloadDAO.getTotalRow();

			if (downloadCount < ApplicationParams.maxDownloadItem)
			{
				// The MangaDownloadDb row is written on the UI thread first, and the toast follows
				// it, so a manga that did not load is not reported as added. The async task then
				// adds the downloading rows and starts the service.
				addMangaDownload();
				Toast.makeText(this, "Add to downloader", Toast.LENGTH_SHORT).show();
				InitDownloadAsyncTask task = new InitDownloadAsyncTask();
				task.execute(null, null, null);
			} 			
			else
			{
				// Show dialog PurchaseRequired
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.dialog_purchase_request);
				dialog.setTitle(R.string.full_version_required);
				TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
				tvMessage.setText(R.string.message_max_download);
				
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				Button btnBuyNow = (Button) dialog.findViewById(R.id.btnBuyNow);

				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				btnBuyNow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent purchase = new Intent(BookDetailActivity.this, PurchaseActivity.class);
						// REORDER_TO_FRONT brings an existing PurchaseActivity forward instead of
						// stacking a new one.
						purchase.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(purchase);
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Method add manga to download data
	 * 
	 */
	private void addMangaDownload() {
		MangaDownloadDb downloadDb = new MangaDownloadDb();
		downloadDb.setManagaId(ApplicationParams.selectedManga.id);
		// New download rows start with status 0.
		downloadDb.setStatus(0);

		// Convert data MangaDetailEntry
		Gson gson = new Gson();
		String jsonDetail = gson.toJson(ApplicationParams.selectedManga);
		// Wraps the serialized manga as {"manga-detail": ...}, the form the library branch of
		// doLoadData parses back into a MangaResponse before reading its mangaDetail.
		jsonDetail = "{\"manga-detail\":" + jsonDetail;
		jsonDetail = jsonDetail + "}";
		downloadDb.setManagaDetail(jsonDetail);

		// Insert to database
		MangaDownloadDAO downloadDAO = new MangaDownloadDAO(this);
		downloadDAO.createMangaDownload(downloadDb);
	}


	/**
	 * Shows a progress dialog, writes the downloading rows off the UI thread, then starts the
	 * download service and closes the popup.
	 */
	private class InitDownloadAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView tvPercent;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(BookDetailActivity.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);

			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);

			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			doSaveDownloadDb();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is closed before the service starts and the download popup is
			// dismissed. A screen destroyed meanwhile (rotation, back) has lost its dialogs' windows.
			if (!getSupportFragmentManager().isDestroyed()) {
				mProgressDialog.dismiss();
			}
			// Runs whether or not the rows were written, so the service is started even after a
			// failure in doSaveDownloadDb.
			doShowData();
		}

		private void doSaveDownloadDb() {
			try {
				MangaDownloadingDb downloadingDb = new MangaDownloadingDb();
				// Records the manga-level downloading row, with its chapter count and the first
				// author, before any chapter rows are written.
				downloadingDb.setChapterCount(ApplicationParams.selectedManga.num_chapter);

				downloadingDb.setMangaId(ApplicationParams.selectedManga.id);
				downloadingDb.setImagePath(ApplicationParams.selectedManga.cover);
				downloadingDb.setMangaName(ApplicationParams.selectedManga.name);
				// A manga with an empty author list is stored with an empty author.
				downloadingDb.setAuthor(ApplicationParams.selectedManga.author.isEmpty() ? "" : ApplicationParams.selectedManga.author.get(0).name);
				downloadingDb.setStatus(0);
				downloadingDb.setSourceId(ApplicationParams.selectedManga.source);

				MangaDownloadingDAO mangaDownloadingDAO = new MangaDownloadingDAO(BookDetailActivity.this);
				mangaDownloadingDAO.createMangaDownloading(downloadingDb);

				// A single object is reused for every chapter, with all its fields set again
				// before each insert.
				ChapterDowloadingDb chapterDowloadingDb = new ChapterDowloadingDb();

				ChapterEntry chapterEntry;

				ChaperDownloadingDAO dowloadingDAO = new ChaperDownloadingDAO();

				int sizeChapters = ApplicationParams.selectedManga.chapters.size();
				// Walks the loaded manga's full chapter list, not the popup adapter's list.
				for (int i = 0; i < sizeChapters; i++)
				{
					chapterEntry = ApplicationParams.selectedManga.chapters.get(i);

					chapterDowloadingDb.setChapterId(chapterEntry.id);
					chapterDowloadingDb.setChapterName(chapterEntry.name);
					chapterDowloadingDb.setMangaId(ApplicationParams.selectedManga.id);
					chapterDowloadingDb.setSourceId(ApplicationParams.selectedManga.source);
					chapterDowloadingDb.setSubTitle(chapterEntry.subTitle != null ? chapterEntry.subTitle : "");
					chapterDowloadingDb.setDownloadedIndex(0);
					chapterDowloadingDb.setTotalPage(0);
					chapterDowloadingDb.setStatus(0);
					chapterDowloadingDb.setChapterIndex(chapterEntry.number);
					// In selected mode a chapter is inserted only if its id matches a checked
					// chapter. For ids 10, 11 and 12 with only 11 checked, one row for 11 is
					// written; the break stops a second insert of the same chapter.
					if(!isDownloadAll){
						int sizeChksItem = adapter.getSelectedChapters().size();
						for(int j=0;j<sizeChksItem;j++ ){
							if(adapter.getSelectedChapters().get(j).getId() == chapterDowloadingDb.getChapterId()){
								dowloadingDAO.createChapterDownloading(chapterDowloadingDb);
								break;
							}	
						}
					}else{
						dowloadingDAO.createChapterDownloading(chapterDowloadingDb);
					}
						
				}
			} catch (Exception ex) {
			}
		}

		private void doShowData() {
			Intent downloadService = new Intent(BookDetailActivity.this, MangaDownloadService.class);
			// The service is started on every download request, whatever the number of rows
			// written.
			startService(downloadService);
			if (!getSupportFragmentManager().isDestroyed()) {
				dialogSelected.dismiss();
			}
		}

	}


	
	private class LoadMangaDetailAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView tvPercent;
		/**
		 * Set on the background thread when there is no connectivity and read in doShowData to
		 * show the connection toast.
		 */
		boolean loseConnect=false;

		@Override
		protected void onPostExecute(Void result) {
			try {
				// The dialog is dismissed before the pager is built; any exception here is
				// swallowed.
				mProgressDialog.dismiss();
				doShowData();
			} catch (Exception ex) {

			}
		}

		private void doShowData() {
			try {
				// The pager is built only when a manga was loaded, so a failed load leaves the
				// screen without tabs, showing at most the connection toast.
				if (ApplicationParams.selectedManga != null)
					loadFragmentPage();
				if(loseConnect){
					Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.message_cannot_connect_internet), Toast.LENGTH_LONG).show();
				}
			}catch (Exception ex) {}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new Dialog(BookDetailActivity.this, R.style.Theme_Dialog);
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
			try
			{
				//Click to recent books
				if (!isRecent)
				{
					// Cleared first so that an offline or failed fetch leaves null rather than the
					// previously viewed manga.
					ApplicationParams.selectedManga = null;

					if (ApplicationParams.selectedManga == null)
					{
						int sourceId = ApplicationParams.selectedSource.id;
						
						// For example, catalog id 42 gives the host for the source followed by
						// "/manga42.json".
						String mangaURL = CommonUtils.getHostNameFromSourceId(sourceId) + "/manga" + ApplicationParams.selectedCatalog.id + ".json";
						
						if(!NetworksUtils.isConnectedToInternet(BookDetailActivity.this)) {
							loseConnect = true;
						} else {
							mangaResponse = NetworksUtils.getJsonToObjectFromURL(BookDetailActivity.this, mangaURL, MangaResponse.class, null);
							// A null response leaves the selected manga null.
							ApplicationParams.selectedManga = (mangaResponse != null) ? mangaResponse.mangaDetail : null;
						}
					}
				}

				//Click to library books(downloaded books)
				if (isLibrary)
				{
					ApplicationParams.selectedManga = null;

					if (ApplicationParams.selectedManga == null)
					{
						MangaDownloadDAO managaDownloadDAO = new MangaDownloadDAO(BookDetailActivity.this);

						// The stored row is looked up by the selected catalog's id.
						MangaDownloadDb downloadRequest = managaDownloadDAO.getMangaDownloadByBookId(ApplicationParams.selectedCatalog.id);

						//Convert to MangaResponse obj
						Gson gson = new Gson();

						mangaResponse = gson.fromJson(downloadRequest.getManagaDetail(), MangaResponse.class);

						ApplicationParams.selectedManga = mangaResponse.mangaDetail;
					}
				}
			}

			catch (Exception ex)
			{
				// Errors are only logged, and selectedManga stays as far as it was set.
				Log.e(TAG, "Error occured when loading data in method doLoadData() - " + "Message: " + ex.getMessage(), ex);
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected int getCurrentTitleActivity() {
		// Returns -1 to the base activity's title hook.
		return -1;
	}

	@Override
	protected void onDestroy() {
		try {
			// Only the AdMob banner is destroyed here; the StartApp banner gets no call.
			if (admobBanner != null) {
				admobBanner.destroy();
			}

			Util.endFlurryAgent(this);
		} catch (Exception e) {

		} finally {
			// The finally block makes sure super.onDestroy runs even if the cleanup above throws.
			super.onDestroy();
		}
	}
}
