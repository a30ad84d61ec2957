/*
 * Shows a manga's chapters in a ListView tab, lets the user open one in the reader, and lets them
 * select and delete downloaded ones. initData chooses the source from the shared
 * ApplicationParams.selectedManga and the activity's IsLibrary extra: either that manga's own
 * chapter list reversed, or the rows BookChapterDAO holds for it, ordered by number. It runs from
 * onCreateView and again on every onResume. Editing goes through openActionMode, then taps that
 * toggle selection, then the delete action, which starts DeleteMangaDownloadAsyncTask. That task
 * removes rows and cached folders off the UI thread, then either rebuilds the list or closes the
 * activity once no chapters remain.
 */
package zalrarix.comics.mangameow.fragment.bookdetail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.BaseActivity;
import zalrarix.comics.mangameow.activity.ReaderViewPagerActivity;
import zalrarix.comics.mangameow.adapter.ChapterListViewAdapter;
import zalrarix.comics.mangameow.data.BookChapterDAO;
import zalrarix.comics.mangameow.data.ChaperDownloadingDAO;
import zalrarix.comics.mangameow.data.MangaDownloadDAO;
import zalrarix.comics.mangameow.entry.ChapterEntry;
import zalrarix.comics.mangameow.fragment.BaseFragment;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;
import zalrarix.comics.mangameow.util.FileUtil;
import zalrarix.comics.mangameow.util.Util;

import java.io.File;
import java.util.List;

/**
 * The Class BookDetailChapters.
 */

public class BookDetailChapters extends BaseFragment implements OnItemClickListener {

    /** The Constant TAG. */
    private static final String TAG = BookDetailChapters.class.getName();

    /** The Constant CHAPTER. */
    private static final String CHAPTER = "   CHAPTER   ";

    /** The list chapter. */
    ListView listChapter;

    /** The chapters. */
    List<ChapterEntry> chapters;

    /** The adapter. */
    ChapterListViewAdapter adapter = null;

    /** The book chapter dao. */
    BookChapterDAO bookChapterDAO = null;
    
    /** The m action mode. */
    private ActionMode mActionMode;
    
	/**
	 * Instantiates a new book detail chapters.
	 *
	 * @param bundle the bundle
	 * @return the book detail chapters
	 */
	public static BookDetailChapters newInstance(Bundle bundle) {
		BookDetailChapters fragment = new BookDetailChapters();
		// This overwrites any "index" already in the caller's Bundle with 1 and then attaches that
		// same Bundle as arguments; a null bundle throws here.
		bundle.putInt("index", 1);
		fragment.setArguments(bundle);
		return fragment;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_detail_tab2, container, false);
		listChapter = (ListView) view.findViewById(R.id.list_chapter);
		listChapter.setFastScrollEnabled(true);


		// listChapter must be assigned first because initData sets the adapter on it. Since
		// onResume calls initData again, the list is built twice on first display.
		initData();
		return view;
	}
	
	/**
	 * Inits the data.
	 */
	public void initData(){
		try {
		    // With no selected manga, nothing is rebound and the list keeps whatever adapter it
		    // already had.
		    if(ApplicationParams.selectedManga!=null){
		    	// The extra defaults to false when absent, so the branch using the in-memory
		    	// chapter list is the default.
		    	boolean isLibrary=getActivity().getIntent().getBooleanExtra("IsLibrary", false);
		    	if(!isLibrary){
		    		chapters = ApplicationParams.selectedManga.chapters;
					if(chapters!=null){
						chapters = Util.reverseListChapters(chapters);
						adapter = new ChapterListViewAdapter(getActivity(), chapters);
					}else{
						Log.w(TAG,"list chapters null while init data");
					}
		    	}
		    	else {
		    		bookChapterDAO=new BookChapterDAO(getActivity());
		    		// Library mode reads the chapters saved locally for this manga id instead of
		    		// the in-memory list.
		    		chapters=bookChapterDAO.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
		    		if(chapters!=null){
		    			chapters=Util.orderListChaptersByNumber(chapters);
						// This writes the reversed order back onto the shared selectedManga, which
						// onItemClick later indexes with size-1-position.
						ApplicationParams.selectedManga.chapters = Util.reverseListChapters(chapters);
						adapter = new ChapterListViewAdapter(getActivity(), chapters);
					}else{
						Log.w(TAG,"list chapters null while init data");
					}
		    	}
				// A new adapter is created on each successful call, so rebinding here drops any
				// selection the previous adapter held.
				listChapter.setAdapter(adapter);
				listChapter.setOnItemClickListener(this);
			    // Ends any open action mode so that a resume or a post-delete reload returns the
			    // list to normal mode.
			    closeActionMode();
			}
		} catch (Exception e) {
			// Failures are only logged; the fragment keeps whatever state it had reached before
			// the exception.
			Log.e(TAG, "Exception occurs while initData() - Message:" + e.getMessage());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	/**
	 * Enable edit.
	 */
	public void enableEdit(){
		// Public entry for the host to enter selection mode; it needs initData to have created the
		// adapter first.
		openActionMode();
	}
	
	/**
	 * Disable edit.
	 */
	public void disableEdit(){
		closeActionMode();
	}
	
	/** The m action mode callback. */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

	  @Override 
	  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	    return false; // No changes
	  }

	  @Override
	  public void onDestroyActionMode(ActionMode mode) {
		  // Runs whether the bar is dismissed by the user or by finish(), so the adapter leaves
		  // edit mode either way.
		  closeActionMode();
	  }

	  // Called when the action mode is created; startActionMode() was called
	  @Override
	  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    // Inflate a menu resource providing context menu items
	    MenuInflater inflater = mode.getMenuInflater();
	    inflater.inflate(R.menu.edit_mode, menu);
	    return true;
	  }

	  // Called when user selects a contextual menu item
	  @Override
	  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		  boolean handled=true;
	    switch (item.getItemId()) {
	      case R.id.action_delete:
	        deleteSelectedItem();
	        break;
	      case R.id.action_select_all:
	    	adapter.selectAllCheckBoxes();
	    	// Retitles with the adapter's checked count; for example, 12 chapters gives "12 "
	    	// followed by the R.string.selected text.
	    	setTitleActionMode(adapter.getNumItemsChecked());
	    	break;
	      default:
	    	// Returning false reports the item as unhandled so that other handlers can process it.
	    	handled=false; 
	        break;
	    }
		return handled;
	  }
	};

	/**
	 * Open action mode.
	 */
	private void openActionMode(){
		// Casts the host to BaseActivity, so this fragment must live in one. The returned mode is
		// kept so that setTitleActionMode and closeActionMode can reach it.
		mActionMode = ((BaseActivity)getActivity()).startSupportActionMode(mActionModeCallback);
		adapter.enableEdit();
		// A new mode starts with nothing selected, and setting the title after the mode exists
		// keeps mActionMode non-null for setTitleActionMode.
		setTitleActionMode(0);
	}
	
	/**
	 * Close action mode.
	 */
	private void closeActionMode(){
		// This guards calls made before any mode was started; the reference is not cleared after
		// finish.
		if(mActionMode != null){
			mActionMode.finish();
		}
		// Runs even without an action mode, so each initData resets the adapter's edit flag.
		adapter.disableEdit();
	}
	
	/**
	 * Delete selected item.
	 */
	private void deleteSelectedItem(){
		// A fresh task is created per delete because an AsyncTask instance can execute only once.
		DeleteMangaDownloadAsyncTask deleteMangaDownloadAsyncTask = new DeleteMangaDownloadAsyncTask(); 
		deleteMangaDownloadAsyncTask.execute();
	}
	
 	/**
	  * Sets the title action mode.
	  *
	  * @param number the new title action mode
	  */
 	private void setTitleActionMode(int number){
		mActionMode.setTitle(number+" "+getResources().getString(R.string.selected));
	}
	
	/**
	 * The Class DeleteMangaDownloadAsyncTask.
	 */
	private class DeleteMangaDownloadAsyncTask extends AsyncTask<Void, Void, Void>{
		
		/** The m progress dialog. */
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			// A dialog stays up for the whole delete and is dismissed in onPostExecute.
			mProgressDialog = ProgressDialog.show(getActivity(), "", "Removing data...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread, so it works only with the adapter's selection, the DAOs
			// and the file system, not with views.
			doDeleteData();
			return null;
		}
		
		/**
		 * Do delete data.
		 */
		private void doDeleteData(){
			ChaperDownloadingDAO mChapterDAO;
			try {
			   mChapterDAO = new ChaperDownloadingDAO();
			   ChapterEntry mChapter;
			   File cacheFolder;
			   List<ChapterEntry> listChapterSelected = adapter.getSelectedChapter();
			   // Items come from the list fetched above, while the loop bound calls
			   // getSelectedChapter again on each pass, so the two are expected to agree in size.
			   for(int i=0; i<adapter.getSelectedChapter().size(); i++){
				   mChapter = listChapterSelected.get(i);
				   // The chapter folder path is built by CommonUtils from the manga name and id
				   // plus the chapter number and id.
				   String bookFolder = CommonUtils.getChapterFolderPath(ApplicationParams.selectedManga.name, ApplicationParams.selectedManga.id, mChapter.number, mChapter.id);
				   Log.v("delete Row ===== ", "id = " + String.valueOf(mChapter.id));
				   // Each chapter is removed in a fixed order: its ChaperDownloadingDAO row, then
				   // its cached folder, then its BookChapterDAO row.
				   mChapterDAO.deleteRow(mChapter.id);
			       // If external storage is not mounted, the target is the chapter's folder below the
			       // app cache directory, never that whole directory.
			       if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			    	   // With external storage mounted, Util.getBookCacheDir resolves the folder;
			    	   // otherwise the path falls under "books" in the app cache directory.
			    	   cacheFolder = Util.getBookCacheDir(bookFolder);
			       }
			       else{
			    	   cacheFolder = new File(getActivity().getCacheDir(), "books" + bookFolder);
			       }
			       // A folder that cannot be deleted is logged and skipped, so the loop continues
			       // and the row below is still removed.
			       try {
			    	   Log.v("======delete folder======" , cacheFolder.getAbsolutePath() + " deleting");
			    	   FileUtil.deleteDirectory(cacheFolder);	    	   
				   } catch (Exception e) {
					   Log.e(TAG,"Cannot delete the directory : "+cacheFolder);
				   }
			       // Uses the BookChapterDAO that initData created in library mode.
			       bookChapterDAO.deleteRow(mChapter.id);
			   }
		    } catch (Exception e) {
		    	// An exception on any chapter stops the remaining deletions, while rows and
		    	// folders already removed stay removed.
		    	e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the deletes and dismisses the dialog before the list is
			// reloaded.
			mProgressDialog.dismiss();
			doShowData();
		}
		
		/**
		 * Do show data.
		 */
		private void doShowData(){
			try {
				List<ChapterEntry> arrChapter = bookChapterDAO.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
				// If no saved chapters remain, the manga's download row is deleted and the screen
				// closes; otherwise initData rebuilds the list.
				if(arrChapter.size() == 0){
					MangaDownloadDAO mMangaDownloadDAO = new MangaDownloadDAO(getActivity());
					mMangaDownloadDAO.deleteRow(ApplicationParams.selectedManga.id);
					getActivity().finish();
				} else {
					initData();
				}
			} catch (Exception e) {
				
			}
			
		}
		
	}

	

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Outside edit mode a tap opens the reader; in edit mode it toggles that row's selection
		// and retitles the bar with the new count.
		if(!adapter.isEditMode()){
			if(ApplicationParams.selectedManga!=null){			
				Intent i = new Intent(getActivity(), ReaderViewPagerActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				// Flips the row position into an index of selectedManga.chapters: with 10
				// chapters, row 0 gives 9 and row 9 gives 0.
				int chapterIndex=ApplicationParams.selectedManga.chapters.size()-1-position;
				i.putExtra("ChapterIndex", chapterIndex);
				// Passes the size of the same list that ChapterIndex indexes into.
				i.putExtra("TotalChapter", ApplicationParams.selectedManga.chapters.size());
				getActivity().startActivity(i);
			}
		}
		else{
			adapter.selectItem(position);
			setTitleActionMode(adapter.getNumItemsChecked());
		}
	}
	
	


	/* (non-Javadoc)
	 * @see zalrarix.comics.mangameow.fragment.BaseFragment#getTitle()
	 */
	@Override
	public String getTitle() {
		// The tab title is the CHAPTER constant with its surrounding spaces.
		return CHAPTER;
	}
}
