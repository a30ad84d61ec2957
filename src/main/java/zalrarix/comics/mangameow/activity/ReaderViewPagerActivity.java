/*
 * Shows one chapter of the selected manga as swipeable page images and moves between chapters.
 * readChapter logs the chapter and updates the recent record. It then takes the page list from the
 * JSON stored by BookChapterDAO or, when none is stored, from LoadChapterDataAsyncTask's network
 * fetch. Both paths build a fresh MyViewPager and ImageReaderViewPagerAdapter over that list plus
 * a synthetic page for the next chapter. Right-to-left mode reverses the list, so the seek bar,
 * page buttons and refresh all map through the mode flag, and the pager, mode, positions and page
 * count are static, read elsewhere through the static getters.
 */
package zalrarix.comics.mangameow.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.MangaRecentDAO;
import zalrarix.comics.mangameow.data.ReadingLogDAO;
import zalrarix.comics.mangameow.data.lazyloading.ImageViewLoaderBookReader;
import zalrarix.comics.mangameow.entry.BookChapterDb;
import zalrarix.comics.mangameow.entry.ChapterEntry;
import zalrarix.comics.mangameow.entry.ChapterReaderResponse;
import zalrarix.comics.mangameow.entry.DownloadResEntry;
import zalrarix.comics.mangameow.entry.Pager;
import zalrarix.comics.mangameow.entry.ReadingLogDb;
import zalrarix.comics.mangameow.entry.RecentMangaDb;
import zalrarix.comics.mangameow.event.OnTappedListener;
import zalrarix.comics.mangameow.ui.ImageReaderViewPagerAdapter;
import zalrarix.comics.mangameow.ui.MaskView;
import zalrarix.comics.mangameow.ui.imageview.MyViewPager;
import zalrarix.comics.mangameow.ui.imageview.TouchImageView;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.Def;
import zalrarix.comics.mangameow.util.ReadingPageDownloadChapterAsync;
import zalrarix.comics.mangameow.util.Util;
import zalrarix.comics.mangameow.util.networks.NetworksUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReaderViewPagerActivity extends BaseActivity implements OnClickListener, OnTappedListener, MyViewPager.OnSwipeOutListener {
    private static final String TAG =  ReaderViewPagerActivity.class.getName();
	/**
	 * Pager position for each reading mode, kept apart because the same page sits at different
	 * positions in the two modes; onPageSelected and the page buttons update the one matching
	 * isRightToLeft.
	 */
	private static int currentPageLeftRight = 0;
	private static int currentPageRightLeft = 0;
	/**
	 * Static, so getCurrentPage and getPageCount can be used without an activity reference; every
	 * chapter load and mode switch replaces it with a new instance inside frame_image.
	 */
	public static MyViewPager pager;
	/**
	 * Reading mode; true, the default, means the page list is reversed, so the chapter's first
	 * page sits at the last pager position.
	 */
	public static boolean isRightToLeft = true;
	/**
	 * Page count of the loaded chapter, including the synthetic next-chapter page when a next
	 * chapter exists.
	 */
	public static int totalPage = 0;
	/**
	 * The recent-reading record for the selected manga, loaded or created in readChapter and
	 * handed to every adapter.
	 */
	RecentMangaDb mRecentMangaDb;
	MangaRecentDAO mangaRecentDAO;
	
	// Chapter Reader Response
	ChapterReaderResponse chapterReaderResponse;
	/**
	 * Position in ApplicationParams.selectedManga.chapters of the chapter on screen; overwritten
	 * from the ChapterIndex extra in onCreate and stepped by readNextChapter and readPrevChapter.
	 */
	private int chapterIndex = 0;
	/**
	 * Folders holding the cached page images of the current and the next chapter, chosen in
	 * readChapter.
	 */
	File cacheDir = null;
	File cacheDirNext = null;
	/**
	 * Chapter count from the TotalChapter extra; a chapter has a next one only when chapterIndex <
	 * totalChapter - 1.
	 */
	int totalChapter = 1;
	/**
	 * Pager position to open on the first chapter load, from the PageRecentIndex extra; -1 means
	 * none, and it is reset to -1 after use so later chapters open at their start.
	 */
	int pageRecentIndex = -1;

	private AdView admobBanner;
	private Banner startAppBanner;
	Button btnReadNextLand = null;
	Button btnReadNextPort = null;
	LinearLayout viewLand;
	LinearLayout viewPort;
	TextView tvNextChapterDesPort;
	TextView tvNextChapterNamePort;
	TextView tvNextChapterDesLand;
	TextView tvNextChapterNameLand;
	/**
	 * Overlay shown over the synthetic next-chapter page, holding the next chapter's name,
	 * subtitle and read-next buttons.
	 */
	RelativeLayout maskNextChapter;
	
	// Bottom Menu Controls
	RelativeLayout bottomMenuContainer;
	ImageView btn_prev_page, btn_next_page, btn_back_chapter, btn_next_chapter,
			btn_setting;
	RelativeLayout box_slider;
	RelativeLayout box_bottom;
	FrameLayout frame_image;
	RelativeLayout adArea;
	LinearLayout boxBody;
	SeekBar seekBar;
	/**
	 * Whether the toolbar and bottom menu are showing; onTapped flips it.
	 */
	boolean isShowBar = false;

	ImageViewLoaderBookReader imageLoader;
	ImageReaderViewPagerAdapter adapter;
	/**
	 * Set by readChapter: true when the current chapter has a next one.
	 */
	public static boolean isNext = false;
	/**
	 * 200 * 1920 = 384000, passed as the size argument of Util.decodeFile when a page is
	 * refreshed.
	 */
	long imageSize = 200 * 1920;
	/**
	 * Layout params given to every new pager so it fills frame_image.
	 */
	ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
	/**
	 * Top-down mode flag; pagers rebuilt during chapter loads get vertical orientation while it is
	 * set.
	 */
	private boolean isVertical = false;

	// Navigation Bar
	ActionBar mActionBar;
	Toolbar mToolbar;
	// Animation
	private Animation animSlideUpIn;
	private Animation animSlideDownOut;
	private Animation animSlideDownIn;
	private Animation animSlideUpOut;

	/**
	 * Keeps the mode's position and the seek bar in step with the pager, and shows the
	 * next-chapter mask only on the synthetic page when a next chapter exists: position 0 in
	 * right-to-left mode, the last position otherwise. With 20 real pages plus the synthetic one,
	 * left-to-right shows it at position 20.
	 */
	ViewPager.OnPageChangeListener pagerViewChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			if (isRightToLeft) {
				currentPageRightLeft = position;
				seekBar.setProgress(currentPageRightLeft);
				if (position == 0
						&& chapterIndex < totalChapter - 1) {
					showDescriptionNextChapter();
					maskNextChapter.setVisibility(View.VISIBLE);
				}
				else
					maskNextChapter.setVisibility(View.GONE);
			} else {
				currentPageLeftRight = position;
				seekBar.setProgress(currentPageLeftRight);
				if (position == pager.getPageCount() - 1
						&& chapterIndex < totalChapter - 1) {
					maskNextChapter.setVisibility(View.VISIBLE);
					showDescriptionNextChapter();
					
				}
				else
					maskNextChapter.setVisibility(View.GONE);
			}
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Opens the reading-mode menu, which works because onCreate registers btn_setting for a
	 * context menu.
	 */
	View.OnClickListener settingClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openContextMenu(v);
		}
	};
	/**
	 * Moves the pager one position higher, stopping at the last position. In right-to-left mode
	 * the list is reversed, so this goes to the previous page in reading order. Nothing happens
	 * until a chapter's pages are loaded.
	 */
	OnClickListener nextPageOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (chapterReaderResponse != null) {
				if (isRightToLeft) {
					if (currentPageRightLeft < pager.getPageCount() - 1) {
						currentPageRightLeft += 1;
					} else {
						currentPageRightLeft = pager.getPageCount() - 1;
					}
					pager.setCurrentItem(currentPageRightLeft, true);
				} else {
					if (currentPageLeftRight < pager.getPageCount() - 1) {
						currentPageLeftRight += 1;
					} else {
						currentPageLeftRight = pager.getPageCount() - 1;
					}
					pager.setCurrentItem(currentPageLeftRight, true);
				}
			}
		}

	};

	/**
	 * Moves one position lower, stopping at 0; in right-to-left mode this heads toward later pages
	 * and the next-chapter page at position 0.
	 */
	OnClickListener prevPageOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (chapterReaderResponse != null) {
				if (isRightToLeft) {
					if (currentPageRightLeft > 0) {
						currentPageRightLeft -= 1;
					} else {
						currentPageRightLeft = 0;
					}
					pager.setCurrentItem(currentPageRightLeft, true);
				} else {
					if (currentPageLeftRight > 0) {
						currentPageLeftRight -= 1;
					} else {
						currentPageLeftRight = 0;
					}
					pager.setCurrentItem(currentPageLeftRight, true);
				}
			}
		}

	};

	/**
	 * Finds the views, wires the controls and reads the chapter extras, then loads the chapter.
	 * readChapter uses the views, mangaRecentDAO, the extras and the toolbar, so it must come
	 * after all of them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start App
		StartAppSDK.init(this, getResources()
				.getString(R.string.startapp_id), true);

		setContentView(R.layout.activity_reader_view_pager);

		// Show Description of the Next Chapter
		maskNextChapter = (RelativeLayout) findViewById(R.id.maskNextChapter);
		// Added at index 0 so it is drawn beneath the overlay's texts and buttons.
		MaskView maskView = new MaskView(this);
		maskNextChapter.addView(maskView, 0);
		
		viewPort = (LinearLayout) findViewById(R.id.viewPort);
		tvNextChapterDesPort = (TextView) findViewById(R.id.tvNextChapterDesPort);
		tvNextChapterNamePort = (TextView) findViewById(R.id.tvNextChapterNamePort);
		
		viewLand = (LinearLayout) findViewById(R.id.viewLand);
		tvNextChapterDesLand = (TextView) findViewById(R.id.tvNextChapterDesLand);
		tvNextChapterNameLand = (TextView) findViewById(R.id.tvNextChapterNameLand);
		// The layout shows the portrait texts; a screen opened in landscape shows the landscape ones.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			viewPort.setVisibility(View.GONE);
			viewLand.setVisibility(View.VISIBLE);
		}
		
		if (chapterIndex < totalChapter - 1)
			showDescriptionNextChapter();

		 //<----------- Check paid-user or not to show Ads -----------> //
		SharedPreferences sharedPreferences = 	getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE);
		// Ad display is decided from the HAS_USER_PAID preference, false when it was never
		// written.
		boolean isPurchased = sharedPreferences.getBoolean("HAS_USER_PAID", false);
		// Admob Ads Banner
		admobBanner = (AdView) findViewById(R.id.adView);
		
		// Start App
		startAppBanner = (Banner) findViewById(R.id.startAppBanner);
		
		//<----------- Handle Whether to show Advertising Banners with an associated value -----------> //
		handleAdmobAndStartAppBanners(admobBanner, startAppBanner, isPurchased);
		
		bottomMenuContainer = (RelativeLayout) findViewById(R.id.bottom_menu);

		// The defaults open the first chapter of a one-chapter list with no saved page.
		chapterIndex = getIntent().getIntExtra("ChapterIndex", 0);
		totalChapter = getIntent().getIntExtra("TotalChapter", 1);
		pageRecentIndex = getIntent().getIntExtra("PageRecentIndex", -1);
		btnReadNextLand = (Button) findViewById(R.id.btnReadNextLand);
		btnReadNextLand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				readNextChapter();
			}
		});

		btnReadNextPort = (Button) findViewById(R.id.btnReadNextPort);
		btnReadNextPort.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				readNextChapter();
			}
		});

		frame_image = (FrameLayout) findViewById(R.id.frame_image);
		adArea = (RelativeLayout) findViewById(R.id.adArea);
		box_slider = (RelativeLayout) findViewById(R.id.box_slider);
		// Setting a listener makes these bars clickable, so touches on them are consumed there and
		// do not reach views behind them.
		box_slider.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		box_bottom = (RelativeLayout) findViewById(R.id.box_bottom);
		box_bottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		btn_prev_page = (ImageView) findViewById(R.id.btn_prev_page);
		btn_next_page = (ImageView) findViewById(R.id.btn_next_page);
		btn_back_chapter = (ImageView) findViewById(R.id.btn_back_chapter);
		btn_next_chapter = (ImageView) findViewById(R.id.btn_next_chapter);
		btn_setting = (ImageView) findViewById(R.id.btn_setting);
		seekBar = (SeekBar) findViewById(R.id.skbProgress);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		btn_next_page.setOnClickListener(nextPageOnClick);
		btn_prev_page.setOnClickListener(prevPageOnClick);
		// The chapter buttons go through this activity's onClick, which swaps their roles by
		// reading mode.
		btn_back_chapter.setOnClickListener(this);
		btn_next_chapter.setOnClickListener(this);
		btn_setting.setOnClickListener(settingClick);
		// Without this registration, openContextMenu in settingClick would not show the menu built
		// in onCreateContextMenu.
		registerForContextMenu(btn_setting);
    	mangaRecentDAO = new MangaRecentDAO(ReaderViewPagerActivity.this);
		
		initActionBar();
		initAnimations();
		Log.v("chapterIndex", "chapterIndex = " + String.valueOf(chapterIndex));
		readChapter(chapterIndex);
		Util.startFlurryAgent(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reading_page, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home goes back; refresh reloads the image of the page on screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		case R.id.action_refresh:
			refreshCurrentPage();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Installs the toolbar as the action bar with an up button and an empty title; readChapter
	 * later sets the chapter name as title.
	 */
	private void initActionBar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		setTitle("");

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
	}

	/**
	 * Slide animations used by onTapped to show and hide the toolbar and bottom menu.
	 */
	private void initAnimations() {
		animSlideUpIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		animSlideDownOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_down);

		animSlideDownIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_down);
		animSlideUpOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);

	}
	
	/**
	 * Fills both the portrait and landscape overlay texts with the next chapter's subtitle and
	 * name. Any exception is swallowed, leaving the texts as they were.
	 */
	public void showDescriptionNextChapter(){
		try{
			ChapterEntry chapterNext = ApplicationParams.selectedManga.chapters.get(chapterIndex + 1);
			tvNextChapterDesLand.setText(chapterNext.subTitle);
			tvNextChapterDesPort.setText(chapterNext.subTitle);
			
			tvNextChapterNameLand.setText(chapterNext.name);
			tvNextChapterNamePort.setText(chapterNext.name);
			
		}
		catch(Exception e){
			
		}
		
	}
		
	/**
	 * Reloads the page on screen. The view is found by its tag, the pager position, and that
	 * position is mapped to an index in the response's page list: left-to-right uses it as is,
	 * right-to-left reverses it, so with 21 pages position 20 gives index 0 and position 0 gives
	 * index 20, the next-chapter page. A cached file is decoded directly; otherwise the page is
	 * fetched. Errors are swallowed.
	 */
	private void refreshCurrentPage() {
		View view = null;
		if (isRightToLeft) {
			view = pager.findViewWithTag(currentPageRightLeft);
		} else {
			view = pager.findViewWithTag(currentPageLeftRight);
		}
		if (view != null) {
			final TouchImageView image = (TouchImageView) view
					.findViewById(R.id.img_reader);
			int index = currentPageLeftRight;
			try {
				if (isRightToLeft) {
					index = pager.getPageCount() - 1 - currentPageRightLeft;
				}
				if (chapterReaderResponse != null) {
					String fileName = getFileName(chapterReaderResponse.chapterPager.page
							.get(index).url);
					// The next-chapter page, last in the response's list, is kept in the next
					// chapter's folder, as the adapter reads it.
					File pageDir = chapterIndex < totalChapter - 1
							&& index == chapterReaderResponse.chapterPager.page.size() - 1 ? cacheDirNext : cacheDir;
					// The cached file is named by the URL's last path segment, as getFileName
					// extracts it.
					File f = new File(pageDir.getPath() + "/" + fileName);
					Log.v("====================CacheDir","CacheDir= " + cacheDir.getPath());
					Log.v("====================File exist","exist = " + String.valueOf(f.exists()));
					Log.v("====================file name","name = " + fileName);
					if (f.exists()) {
						Bitmap b = null;

						// The old bitmap is released before decoding; if decoding fails, b stays
						// null and the view gets a null bitmap.
						image.cleanBitmap();
						try {
						   b = Util.decodeFile(f, (int) imageSize, false);
						} catch (Exception e) {
							Log.e(TAG, "Error during decode file to bitmap");
						}
						Log.v(TAG,f.getName() + " exists");
						image.setImageBitmap(b);
						System.gc();
					} else {
						Log.v(TAG,f.getName() + " not exists");
						try{
							// Shows a placeholder, then loads through imageLoader, which is bound
							// to cacheDir, or for a next-chapter page through a new loader bound
							// to cacheDirNext.
							image.setImageResource(R.drawable.page_reading);
							(pageDir == cacheDir ? imageLoader : new ImageViewLoaderBookReader(this, pageDir.getPath())).DisplayImage(
									chapterReaderResponse.chapterPager.page
											.get(index).url, image);
						}catch(Exception e){
							
						}
					}
				}
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Creates the recent record at the given chapter, page 0 and the current time, with the whole
	 * manga stored as Gson JSON, then reads it back by manga id so mRecentMangaDb holds the record
	 * as the DAO returns it.
	 */
	private void saveMangaToRecent(int chapterIndex) {
		RecentMangaDb recentMangaDb = new RecentMangaDb();
		recentMangaDb.setChapterRecentId(ApplicationParams.selectedManga.chapters
				.get(chapterIndex).id);
		Gson gson = new Gson();
		recentMangaDb.setMangaDetail(gson
				.toJson(ApplicationParams.selectedManga));
		recentMangaDb.setPageRecentIndex(0);
		recentMangaDb.setMangaId(ApplicationParams.selectedManga.id);
		recentMangaDb.setReadDate(new Date());

		mangaRecentDAO.createMangaRecent(recentMangaDb);

		mRecentMangaDb = mangaRecentDAO.getMangaRecentByBookId(ApplicationParams.selectedManga.id);
	}

	/**
	 * Opens a chapter. Callers pass chapterIndex, which the folder, title and next-chapter lookups
	 * below read directly. It logs the chapter, updates the recent record and picks cache folders.
	 * It then shows the pages stored by BookChapterDAO or, if none or an empty list is stored,
	 * starts LoadChapterDataAsyncTask, whose onPostExecute shows them.
	 */
	private void readChapter(final int chapterPosition) {
		saveReadingStatus(chapterPosition);
		
		// Hidden until onPageSelected reaches the new chapter's next-chapter page.
		maskNextChapter.setVisibility(View.GONE);
		mRecentMangaDb = mangaRecentDAO.getMangaRecentByBookId(ApplicationParams.selectedManga.id);
	    // The first chapter read of this manga creates the recent record; later ones move it to
	    // this chapter, page 0, now.
	    if (mRecentMangaDb == null) {
	    	saveMangaToRecent(chapterPosition);
	    }
	    else {
	    	mRecentMangaDb.setChapterRecentId(ApplicationParams.selectedManga.chapters.get(chapterPosition).id);
	    	mRecentMangaDb.setPageRecentIndex(0);
	    	mRecentMangaDb.setReadDate(new Date());
	    	updateMangaToRecent(mRecentMangaDb);
	    }
		
		String bookFolder = CommonUtils.getChapterFolderPath(ApplicationParams.selectedManga.name,
				ApplicationParams.selectedManga.id, ApplicationParams.selectedManga.chapters.get(
						chapterIndex).number,ApplicationParams.selectedManga.chapters.get(
								chapterIndex).id);
		String bookFolderNext = "";
		if (chapterIndex < totalChapter - 1) {
			bookFolderNext = CommonUtils.getChapterFolderPath(ApplicationParams.selectedManga.name, ApplicationParams.selectedManga.id,
					ApplicationParams.selectedManga.chapters.get(
							chapterIndex + 1).number,ApplicationParams.selectedManga.chapters.get(
									chapterIndex + 1).id);
			isNext = true;
		}
		else
			isNext = false;
		String chapterName = ApplicationParams.selectedManga.chapters.get(
				chapterIndex).name;
		Toast.makeText(
				ReaderViewPagerActivity.this,
				getResources().getString(R.string.message_reading)
						+ chapterName, Toast.LENGTH_SHORT).show();
		// Titles over 60 characters are cut to 60 plus "...", so a 75-character name becomes 63
		// characters.
		if (chapterName.length() > 60) {
			chapterName = chapterName.substring(0, 60);
			chapterName = chapterName + "...";
		}
		setTitle(chapterName);

		// With external storage mounted each chapter gets its own cache folder; otherwise both
		// chapters share the app's internal cache directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = Util.getBookCacheDir(bookFolder);
			cacheDirNext = Util.getBookCacheDir(bookFolderNext);
		} else {
			cacheDir = getCacheDir();
			cacheDirNext = getCacheDir();
		}
			
		Gson gson = new Gson();
		BookChapterDAO chapterDAO = new BookChapterDAO(this);
		ChapterEntry chapterReader = ApplicationParams.selectedManga.chapters.get(chapterPosition);
		
		BookChapterDb bookChapterDb = chapterDAO.getBookChapterByChapterId(chapterReader.id);
		// A new loader per chapter, bound to the current chapter's folder.
		ReaderViewPagerActivity.this.imageLoader = new ImageViewLoaderBookReader(this, cacheDir.getPath());
		// Cleared before the lookup so the fetch task, which fetches only while this is null,
		// loads this chapter instead of keeping the previous one's pages.
		ReaderViewPagerActivity.this.chapterReaderResponse = null;
					
		if (bookChapterDb != null) {
			ReaderViewPagerActivity.this.chapterReaderResponse = gson.fromJson(bookChapterDb.getChapterPage(), ChapterReaderResponse.class);
		}
		
		// The chapter is already downloaded --> load from Bookshelf
		if (ReaderViewPagerActivity.this.chapterReaderResponse != null && ReaderViewPagerActivity.this.chapterReaderResponse.chapterPager.page.size() > 0) {
			// Starts caching the chapter's missing pages in the background while it is shown.
			downloadAsync();
			if (adapter != null) {
				frame_image.removeView(pager);
				pager = new MyViewPager(getApplicationContext());
				pager.setOnSwipeOutListener(this);
				pager.setLayoutParams(param);
				frame_image.addView(pager);
				pager.setOnPageChangeListener(pagerViewChangeListener);
				pager.setOnTappedListener(this);
				if (isVertical) {
					pager.setOrientation(LinearLayout.VERTICAL);
				}
			}
			List<Pager> pagers = ReaderViewPagerActivity.this.chapterReaderResponse.chapterPager.page;
			if (isRightToLeft) {
				pagers = SortReverseOrder(pagers);
			}
            // Appends a synthetic last page that stands for the next chapter. Its number follows
            // the real pages (20 pages give number = 20), and its URL is the next chapter's firstPage. It
            // goes at index 0 in right-to-left mode and at the end otherwise. The response's own
            // list gets it at the end in both modes, as the menu's mode switch builds on that list.
            if (chapterIndex < totalChapter - 1) {
      			Pager nextChapterPage = new Pager();
    			nextChapterPage.number = pagers.size();
    			int nextChapterIndex = chapterIndex + 1;
    			nextChapterPage.url = ApplicationParams.selectedManga.chapters.get(nextChapterIndex).firstPage;
                // In left-to-right mode pagers is the response's own list, not a copy, so the else
                // branch already appends to it; only the reversed copy needs the second add.
                if (isRightToLeft) {
                    pagers.add(0, nextChapterPage);
                    chapterReaderResponse.chapterPager.page.add(nextChapterPage);
                }
                else {
                    pagers.add(pagers.size(), nextChapterPage);
                }
            }
            
			adapter = new ImageReaderViewPagerAdapter(this, pagers, cacheDir,
					cacheDirNext, mRecentMangaDb, mRecentMangaDb.getChapterRecentId(), true);

			// The response's own list holds the appended next-chapter page in both modes, so it is
			// counted here.
			totalPage = chapterReaderResponse.chapterPager.page.size();
			currentPageLeftRight = pagers.size() - 1;

			// The first load adds a new pager; later loads clear frame_image and add a fresh one,
			// keeping vertical orientation in top-down mode. An offscreen limit of 1 keeps one
			// page on each side of the current one.
			if (pager == null) {
				pager = new MyViewPager(getApplicationContext());
				pager.setOnSwipeOutListener(this);
				pager.setLayoutParams(param);
				frame_image.addView(pager);
				pager.setOffscreenPageLimit(1);
				pager.setOnTappedListener(this);
				pager.setOnPageChangeListener(pagerViewChangeListener);
			} else {
				frame_image.removeAllViews();
				pager = new MyViewPager(getApplicationContext());
				pager.setOnSwipeOutListener(this);
				pager.setLayoutParams(param);
				frame_image.addView(pager);
				pager.setOffscreenPageLimit(1);
				pager.setOnTappedListener(this);
				pager.setOnPageChangeListener(pagerViewChangeListener);
				if (isVertical) {
					pager.setOrientation(LinearLayout.VERTICAL);
				}
			}

			pager.setAdapter(adapter);

			// The seek bar spans every pager position, so 21 positions give a max of 20.
			// Right-to-left opens at the last position, the chapter's first page, with the bar
			// full.
			seekBar.setMax(totalPage - 1);
			if (isRightToLeft) {
				currentPageRightLeft = pagers.size() - 1;
				seekBar.setProgress(seekBar.getMax());
				pager.setCurrentItem(currentPageRightLeft, true);
			} else {
				currentPageLeftRight = 0;
				seekBar.setProgress(0);
				pager.setCurrentItem(currentPageLeftRight, true);
			}
			// A saved position from the intent overrides the start, once.
			if (pageRecentIndex != -1) {
				if (isRightToLeft) {
					pager.setCurrentItem(pageRecentIndex, true);
				} else {
					pager.setCurrentItem(pageRecentIndex, true);
				}
				pageRecentIndex = -1;
			}
		} else {
			// No stored pages: fetch them from the network behind a progress dialog.
			try {
				LoadChapterDataAsyncTask asyncTask =  new LoadChapterDataAsyncTask();
				asyncTask.execute(null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches the chapter being read in the background: its JSON goes to BookChapterDAO and its
	 * missing pages into its book folder.
	 */
	private void downloadAsync() {
		// Describes the current chapter for ReadingPageDownloadChapterAsync; setChapterIndex takes
		// the chapter's number, not its list position.
		ChapterEntry chapter = ApplicationParams.selectedManga.chapters.get(chapterIndex);
		DownloadResEntry downloadResEntry = new DownloadResEntry();
		downloadResEntry.setSourceId(ApplicationParams.selectedSource.id);
		downloadResEntry.setMangaId(ApplicationParams.selectedManga.id);
		downloadResEntry.setMangaName(ApplicationParams.selectedManga.name);
		downloadResEntry.setChapterId(chapter.id);
		downloadResEntry.setChapterIndex(chapter.number);
		downloadResEntry.setChapterName(chapter.name);
		downloadResEntry.setSubTitle(chapter.subTitle);
		ReadingPageDownloadChapterAsync.startDownload(getApplicationContext(), downloadResEntry);
	}
	

	/**
	 * Adds a reading-log row with status 0 for the chapter being opened; readNextChapter later
	 * sets it to 1 through updateReadingStatus. Failures are swallowed.
	 */
	private void saveReadingStatus(int chapterPosition){
		try {
			ChapterEntry chapter = ApplicationParams.selectedManga.chapters.get(chapterPosition);
			ReadingLogDAO readingLogDAO = new ReadingLogDAO(this);
			ReadingLogDb readingLogDb = new ReadingLogDb();
			readingLogDb.setBookId(ApplicationParams.selectedManga.id);
			readingLogDb.setChapterId(chapter.id);
			readingLogDb.setStatus(0);
			readingLogDAO.createReadingLog(readingLogDb);
		} catch (Exception e) {
		}
	}
	private void updateReadingStatus(int chapterId, int status){
		try {   
			ReadingLogDAO readingLogDAO = new ReadingLogDAO(this);
			readingLogDAO.updateStatus(chapterId, status);
		} catch (Exception e) {  
		}
	}
	private void updateMangaToRecent(RecentMangaDb recentMangaDb) {
		mangaRecentDAO.updateRecentManga(recentMangaDb);
	}
	/**
	 * The chapter buttons swap roles in right-to-left mode: back-chapter reads the next chapter
	 * and next-chapter the previous one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_chapter:
			if (isRightToLeft) {
				readNextChapter();
			} else {
				readPrevChapter();
			}
			break;
		case R.id.btn_next_chapter:
			if (isRightToLeft) {
				readPrevChapter();
			} else {
				readNextChapter();
			}
			break;
		case R.id.logo:
			ReaderViewPagerActivity.this.finish();
			break;
		}
	}

	/**
	 * Steps back one chapter and reloads; on the first chapter nothing happens.
	 */
	public void readPrevChapter() {
		if (chapterIndex > 0) {
			chapterIndex -= 1;
			if (chapterIndex >= 0)
				readChapter(chapterIndex);
		}
	}

	/**
	 * Steps forward one chapter, marks the chapter left with status 1 and loads the new one; on
	 * the last chapter nothing happens. With chapterIndex 3 and totalChapter 5, chapter 3 is
	 * marked and chapter 4 loads.
	 */
	private void readNextChapter() {
		if (chapterIndex < totalChapter - 1) {
			chapterIndex += 1;
			if (chapterIndex >= 0 && chapterIndex < totalChapter) {
				updateReadingStatus(ApplicationParams.selectedManga.chapters.get(chapterIndex-1).id, 1);
				readChapter(chapterIndex);
			}
		}
	}

	/**
	 * Returns the text after the last '/', or the whole string when it has none: "a/b/003.jpg"
	 * gives "003.jpg".
	 */
	public String getFileName(String wholePath) {
		int start = wholePath.lastIndexOf('/');
		int end = wholePath.length();
		return wholePath.substring(start + 1, end);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}


	/**
	 * Each tap toggles the toolbar and bottom menu; the first tap shows them, as isShowBar starts
	 * false. Hiding starts the slide-out animation and then makes the views invisible.
	 */
	@Override
	public void onTapped() {
		if (!isShowBar) {
			isShowBar = true;
			bottomMenuContainer.setVisibility(View.VISIBLE);
			bottomMenuContainer.startAnimation(animSlideUpIn);
			
			mToolbar.setVisibility(View.VISIBLE);
			mToolbar.startAnimation(animSlideDownIn);
		} else {
			isShowBar = false;
			bottomMenuContainer.startAnimation(animSlideDownOut);
			bottomMenuContainer.setVisibility(View.INVISIBLE);

			mToolbar.startAnimation(animSlideUpOut);
			mToolbar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_reader_setting, menu);
	}

	/**
	 * Switches reading mode by rebuilding the pager and adapter. While no chapter is loaded (its
	 * fetch is pending or failed) the pager is rebuilt empty, and a chapter loaded later is shown
	 * in the new mode.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The response's list already ends with the synthetic next-chapter page, so every mode
		// keeps it: at the end for left-to-right and top-down, at position 0 after reversal for
		// right-to-left.
		List<Pager> pagers = chapterReaderResponse == null ? new ArrayList<Pager>() : chapterReaderResponse.chapterPager.page;
		switch (item.getItemId()) {
		case R.id.menu_read_left:
			isRightToLeft = false;
			isVertical = false;
			if (pager != null) {
				frame_image.removeView(pager);
			}
			pager = new MyViewPager(getApplicationContext());
			pager.setOnSwipeOutListener(this);
			pager.setLayoutParams(param);
			frame_image.addView(pager);
			pager.setOffscreenPageLimit(1);
			pager.setOnTappedListener(this);
			pager.setOnPageChangeListener(pagerViewChangeListener);
			adapter = new ImageReaderViewPagerAdapter(this, pagers, cacheDir, cacheDirNext, mRecentMangaDb, mRecentMangaDb.getChapterRecentId(), true);
			pager.setAdapter(adapter);
			currentPageLeftRight = 0;
			seekBar.setProgress(0);
			pager.setCurrentItem(0);
			pager.setOrientation(LinearLayout.HORIZONTAL);
			break;
		case R.id.menu_read_right:
			isVertical = false;
			isRightToLeft = true;
			if (pager != null) {
				frame_image.removeView(pager);
			}
			pager = new MyViewPager(getApplicationContext());
			pager.setOnSwipeOutListener(this);
			pager.setLayoutParams(param);
			frame_image.addView(pager);
			pager.setOffscreenPageLimit(1);
			pager.setOnTappedListener(this);
			// A reversed copy, so the response's list stays in reading order for later mode
			// switches.
			pagers = SortReverseOrder(pagers);
			pager.setOnPageChangeListener(pagerViewChangeListener);
			adapter = new ImageReaderViewPagerAdapter(this, pagers, cacheDir, cacheDirNext, mRecentMangaDb, mRecentMangaDb.getChapterRecentId(), false);
			pager.setAdapter(adapter);
			seekBar.setProgress(seekBar.getMax());
			pager.setOrientation(LinearLayout.HORIZONTAL);
			currentPageRightLeft = pagers.size() - 1;
			pager.setCurrentItem(currentPageRightLeft, true);
			break;
		// Same list and start as left-to-right, laid out vertically.
		case R.id.menu_read_top_down:
			isRightToLeft = false;
			isVertical = true;
			if (pager != null) {
				frame_image.removeView(pager);
			}
			pager = new MyViewPager(getApplicationContext());
			pager.setOnSwipeOutListener(this);
			pager.setLayoutParams(param);
			frame_image.addView(pager);
			pager.setOffscreenPageLimit(1);
			pager.setOnTappedListener(this);
			pager.setOnPageChangeListener(pagerViewChangeListener);
			adapter = new ImageReaderViewPagerAdapter(this,
					pagers, cacheDir, cacheDirNext, mRecentMangaDb, mRecentMangaDb.getChapterRecentId(), true);
			pager.setAdapter(adapter);
			currentPageLeftRight = 0;
			seekBar.setProgress(0);
			pager.setOrientation(LinearLayout.VERTICAL);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Destroys the AdMob banner and ends what Util.startFlurryAgent began in onCreate.
	 */
	@Override
	protected void onDestroy() {
		// Destroy admob ads banner
		if (admobBanner != null) {
			admobBanner.destroy();
		}
		Util.endFlurryAgent(this);
		super.onDestroy();
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		long progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				this.progress = pager.getPageCount() * progress - 1
						/ seekBar.getMax();
			} catch (Exception ex) {
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		/**
		 * On release, jumps the pager to the bar's value; onPageSelected keeps the bar equal to
		 * the pager position in both modes, so no mapping is needed.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (isRightToLeft) {
				pager.setCurrentItem(seekBar.getProgress(), true);
			} else {
				pager.setCurrentItem(seekBar.getProgress(), true);
			}
		}
	}

	/**
	 * Fetches a chapter's page list on a background thread while a progress dialog shows, then
	 * builds the pager on the UI thread the way readChapter does for a stored chapter.
	 */
	private class LoadChapterDataAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog mProgressDialog;
		TextView tvPercent;
		// The chapter this task loads, and its fetched response. The response is taken, and the
		// pages shown, only while that chapter is still the one being read, so a task left running
		// by a chapter change neither shows its pages nor stops the newer task's fetch.
		int chapterPosition = chapterIndex;
		ChapterReaderResponse response;
		@Override
		protected void onPostExecute(Void result) {
			if (chapterPosition == chapterIndex) {
				if (response != null) {
					ReaderViewPagerActivity.this.chapterReaderResponse = response;
				}
				doShowData();
			}
			// Dismissed in every case, even when the chapter changed meanwhile.
			mProgressDialog.dismiss();
		}

		/**
		 * Runs on the UI thread from onPostExecute and does nothing when no response is present.
		 * Errors are swallowed.
		 */
		private void doShowData() {
			try {
				if (ReaderViewPagerActivity.this.chapterReaderResponse != null) {
					if (adapter != null) {
						frame_image.removeView(pager);
						pager = new MyViewPager(getApplicationContext());
						pager.setLayoutParams(param); 
						frame_image.addView(pager);
						pager.setOnTappedListener(ReaderViewPagerActivity.this);
						pager.setOnSwipeOutListener(ReaderViewPagerActivity.this);
						pager.setOnPageChangeListener(pagerViewChangeListener);
						if (isVertical){
							pager.setOrientation(LinearLayout.VERTICAL);
						}
					}
					List<Pager> pagers = ReaderViewPagerActivity.this.chapterReaderResponse.chapterPager.page;
					if (isRightToLeft) {
						pagers = SortReverseOrder(pagers);
					}
					if (chapterIndex < totalChapter - 1) {
                        Pager nextChapterPage = new Pager();
                        nextChapterPage.number = pagers.size();
                        int nextChapterIndex = chapterIndex + 1;
                        nextChapterPage.url = ApplicationParams.selectedManga.chapters.get(nextChapterIndex).firstPage;
                        if (isRightToLeft) {
                            pagers.add(0, nextChapterPage);
                            ReaderViewPagerActivity.this.chapterReaderResponse.chapterPager.page.add(nextChapterPage);
                        } else {
                            pagers.add(pagers.size(), nextChapterPage);
                        }
                    }
					adapter = new ImageReaderViewPagerAdapter(ReaderViewPagerActivity.this, pagers, cacheDir, cacheDirNext, mRecentMangaDb, mRecentMangaDb.getChapterRecentId(), true);

					if (pager == null) {
						pager = new MyViewPager(getApplicationContext());
						pager.setLayoutParams(param);
						frame_image.addView(pager);
						pager.setOnTappedListener(ReaderViewPagerActivity.this);
						pager.setOnSwipeOutListener(ReaderViewPagerActivity.this);
						pager.setOnPageChangeListener(pagerViewChangeListener);
						if (isVertical){
							pager.setOrientation(LinearLayout.VERTICAL);
						}
					} else {
						frame_image.removeView(pager);
						pager = new MyViewPager(getApplicationContext());
						pager.setLayoutParams(param);
						frame_image.addView(pager);
						pager.setOnTappedListener(ReaderViewPagerActivity.this);
						pager.setOnSwipeOutListener(ReaderViewPagerActivity.this);
						pager.setOnPageChangeListener(pagerViewChangeListener);
						if (isVertical){
							pager.setOrientation(LinearLayout.VERTICAL);
						}
					}
					pager.setAdapter(adapter);
					// Counts the synthetic page, which pagers holds in both modes.
					totalPage = pagers.size();
					seekBar.setMax(totalPage - 1);
					if (isRightToLeft) {
						currentPageRightLeft = pagers.size() - 1;
						seekBar.setProgress(seekBar.getMax());
						pager.setCurrentItem(currentPageRightLeft, true);
					} else {
						currentPageLeftRight = 0;
						seekBar.setProgress(0);
                        pager.setCurrentItem(currentPageLeftRight, true);
					}
					// Caching of the fetched chapter starts only after its pages are shown.
					downloadAsync();
					if (pageRecentIndex != -1) {
						if (isRightToLeft) {
							pager.setCurrentItem(pageRecentIndex, true);
						} else {
							pager.setCurrentItem(pageRecentIndex, true);
						}
						pageRecentIndex = -1;
					}
				}
			} catch (Exception e) {
			}
		}
		
		

		@Override
		protected void onPreExecute() {
			// A cancelable dialog with its byte counter hidden.
			mProgressDialog = new Dialog(ReaderViewPagerActivity.this, R.style.Theme_Dialog);
			mProgressDialog.setContentView(R.layout.custom_dialog);
			tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
			tvPercent.setText("0 kb");
			tvPercent.setVisibility(View.INVISIBLE);
			mProgressDialog.setCancelable(true);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();
			return null;
		}

		/**
		 * Fetches only if no response is present. Errors are logged, and response stays null.
		 */
		private void doLoadData() {
			// Runs on the background thread. The URL is the source's host, "/chapter", the chapter
			// id and ".json", so chapter id 512 gives host + "/chapter512.json".
			try {
				if (ReaderViewPagerActivity.this.chapterReaderResponse == null) {
					int sourceId = ApplicationParams.selectedSource.id;
					String chapterURL = CommonUtils
							.getHostNameFromSourceId(sourceId)
							+ "/chapter"
							+ ApplicationParams.selectedManga.chapters.get(
									chapterPosition).id + ".json";
					response = NetworksUtils.getJsonToObjectFromURL(ReaderViewPagerActivity.this,chapterURL, ChapterReaderResponse.class,null);
				}
			} catch (Exception e) {
				Log.e(TAG,"Error occured while loading chapter - Message: "+ e.getMessage(),e);
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Static accessors for the shared reader state; they report whatever instance set it last.
	 */
	public static int getCurrentPage() {
		if (isRightToLeft) {
			return currentPageRightLeft;
		} else {
			return currentPageLeftRight;
		}

	}

	public static boolean getReadMode() {

		return isRightToLeft;
	}

	public static int getPageCount() {

		return totalPage;
	}

	/**
	 * Returns a new list in reverse order and leaves the input untouched, so [p1, p2, p3] becomes
	 * [p3, p2, p1]. Callers rely on it being a copy when they add to the result.
	 */
	public List<Pager> SortReverseOrder(List<Pager> pagers) {
		List<Pager> list = new ArrayList<Pager>();
		for (int i = 0; i < pagers.size(); i++) {
			list.add(0, pagers.get(i));
		}
		return list;
	}
	
	/**
	 * Switches the next-chapter overlay between its landscape and portrait texts when the
	 * orientation changes while the activity stays alive.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
	    	viewPort.setVisibility(View.GONE);
	    	viewLand.setVisibility(View.VISIBLE);
	    }
	    else {
	    	viewPort.setVisibility(View.VISIBLE);
	    	viewLand.setVisibility(View.GONE);
	    }
	    super.onConfigurationChanged(newConfig);
	}
	
	// Swipe next chapter at the end of current chapter
	@Override
	public void onSwipeOutAtEnd() {
		// Does nothing on the last chapter, as readNextChapter checks.
		readNextChapter();
	}
	
	@Override
	protected int getCurrentTitleActivity() {
		return -1;
	}

}
