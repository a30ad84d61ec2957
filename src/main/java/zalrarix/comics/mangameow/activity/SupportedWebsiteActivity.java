/*
 * Shows the sources in ApplicationParams.supportedSources, grouped under one header row per
 * language, and offers to copy a tapped source's URL to the clipboard. onCreate finds the views
 * and makes the toolbar the action bar with an up button. It then builds the grouped list only
 * when the shared source list is non-null; otherwise no adapter or click listener is set. Tapping
 * a non-header row opens a Yes/No dialog, and Yes writes the URL to the clipboard and shows a
 * toast. The home button acts as back.
 */
package zalrarix.comics.mangameow.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.adapter.SupportedWebsitesAdapter;
import zalrarix.comics.mangameow.entry.SourceEntry;
import zalrarix.comics.mangameow.util.ApplicationParams;
import zalrarix.comics.mangameow.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SupportedWebsiteActivity extends BaseActivity{
	private Toolbar toolbar;
	private ActionBar mActionBar;
	private ListView listViewSources;
	private SupportedWebsitesAdapter supportedWebsitesAdapter;
	private List<SourceEntry> listSources;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supported_website);
		findAllViews();
		initActionBar();
		// With a null source list the ListView stays empty and has no click listener.
		if (ApplicationParams.supportedSources != null) {
			listSources = ApplicationParams.supportedSources;
			setUpListViewSources();
		}
	}
	private void findAllViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		listViewSources = (ListView) findViewById(R.id.list_sources);
	}
	private void initActionBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mActionBar = getSupportActionBar();
		// These show the up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
	}
	/**
	 * Set up ListView, grouping sources under a header per language
	 */
	private void setUpListViewSources() {
		List<String> listLanguages = new ArrayList<String>();
		// Languages are kept in order of first appearance, with exact-match duplicates dropped.
		// For example, sources in en, vi, en give the headers en then vi.
		for (int i = 0; i < listSources.size(); i++) {
			String dataLanguage = listSources.get(i).language;
			if (!listLanguages.contains(dataLanguage)) {
				listLanguages.add(dataLanguage);
			}
		}
		List<SourceEntry> sourceEntryWithHeader = new ArrayList<SourceEntry>();
		for (int i = 0; i < listLanguages.size(); i++) {
			// A header is a SourceEntry with isSection set and the full language name as its name.
			// The click listener uses isSection to ignore it.
			SourceEntry entry = new SourceEntry();
			entry.isSection = true;
			entry.name = CommonUtils.getFullNameLanguage(listLanguages.get(i));
			sourceEntryWithHeader.add(entry);
			// The whole source list is rescanned for each language, so sources under a header keep
			// their original relative order.
			for (int j = 0; j < listSources.size(); j++) {
				String sourceLanguage = listSources.get(j).language;
				if (listLanguages.get(i).equalsIgnoreCase(sourceLanguage)) {
					sourceEntryWithHeader.add(listSources.get(j));
				}
			}
		}
		supportedWebsitesAdapter = new SupportedWebsitesAdapter(this,
				sourceEntryWithHeader);
		listViewSources.setAdapter(supportedWebsitesAdapter);
		listViewSources.setOnItemClickListener(onSupportedWebsitesClick);
	}
	private AdapterView.OnItemClickListener onSupportedWebsitesClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes the flattened list, headers included, which is why the entry comes
			// from the adapter and not from listSources.
			SourceEntry sourceEntry = supportedWebsitesAdapter
					.getItem(position);
			if (!sourceEntry.isSection) {
				showDialogToCopyURLToClipboard(sourceEntry);
			}
		}
	};
	private void showDialogToCopyURLToClipboard(final SourceEntry sourceEntry) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setMessage(String.format("Copy '%s' to Clipboard?",sourceEntry.url))
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel(); // dismiss the dialog
					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveURLToClipboard(SupportedWebsiteActivity.this,sourceEntry.url);
						Toast.makeText(SupportedWebsiteActivity.this, "Copied to Clipboard", Toast.LENGTH_LONG).show();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	@SuppressLint("NewApi")
	private void saveURLToClipboard(Context context, String text) {
		// Below Honeycomb only android.text.ClipboardManager exists. The SuppressLint on this
		// method covers the android.content branch, which this check guards.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);             
            clipboard.setText(text);  
        }else{   
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
            // "Copied Text" is only the clip's label; the clip's content is the URL as plain text.
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);  
        }  
	}
	@Override
	protected int getCurrentTitleActivity() {
		return -1;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Up behaves like the back button; the call still falls through to super for the
			// return value.
			super.onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
