/*
 * Shows recently read manga as list rows. Each row has a popup that opens either the detail screen
 * or the reader, and the list also offers a filter and a multi-select edit mode that yields ids to
 * delete. Three lists are expected to line up by index: catalogEntries, listData and
 * catalogHashEntries, the unfiltered copy. tempList is the caller's list; filtering empties and
 * refills it in place, and getCount and getView read from it. Selection state is kept under
 * unfiltered indexes, so a row keeps its check mark across filters. A row click stores
 * selectedIndex, which the popup buttons later read to build the launch.
 */
package zalrarix.comics.mangameow.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.BookDetailActivity;
import zalrarix.comics.mangameow.activity.ReaderViewPagerActivity;
import zalrarix.comics.mangameow.data.lazyloading.ImageLoader;
import zalrarix.comics.mangameow.entry.CatalogEntry;
import zalrarix.comics.mangameow.entry.IdEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.entry.RecentMangaDb;
import zalrarix.comics.mangameow.util.ApplicationParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//	view holder pattern

public class RecentListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
	/**
	 * Must be an Activity: its window manager sizes the popup and its runOnUiThread posts filter
	 * work.
	 */
	private final Activity context;
	/**
	 * Source for the detail and reader launches and for delete ids, always read at an unfiltered
	 * index.
	 */
	private final List<MangaDetailEntry> catalogEntries;
	/**
	 * Recent-read records whose chapter id and page index feed the reader launch, indexed the same
	 * way as catalogEntries.
	 */
	private List<RecentMangaDb> listData;
	/**
	 * Copy of every entry taken in the constructor. Filtering never changes it, so it is both the
	 * full set to filter from and the index space shared with the parallel lists.
	 */
	private List<HashMap<String, String>> catalogHashEntries;
	/**
	 * The very list passed in, also handed to the superclass, so filtering mutates the caller's
	 * list as well.
	 */
	private List<HashMap<String, String>> tempList;
	public ImageLoader imageLoader;

	/**
	 * Read on every getView: while true, rows show their check box and hide the popup anchor.
	 */
	public boolean isEdit = false;
	public List<IdEntry> selectedId = new ArrayList<IdEntry>();
	/**
	 * One drawable id per catalog entry, either the checked or the unchecked box; the id itself is
	 * the state. It is sized from catalogEntries, so catalogHashEntries must have the same length
	 * for the index lookups to stay in range.
	 */
	private int[] listSelectedState;

	public RecentListViewAdapter(Activity context,
			List<MangaDetailEntry> catalogEntries, List<RecentMangaDb> listData,
			List<HashMap<String, String>> catalogHashEntries) {
		super(context, R.layout.recent_item, catalogHashEntries);
		this.context = context;
		this.catalogEntries = catalogEntries;

		this.tempList = catalogHashEntries;

		this.catalogHashEntries = new ArrayList<HashMap<String, String>>();

		this.catalogHashEntries.addAll(this.tempList);
		this.listData = listData;
		imageLoader = new ImageLoader(context.getApplicationContext(), true);

		int size = catalogEntries.size();
		listSelectedState = new int[size];
		for (int i = 0; i < size; i++) {
			listSelectedState[i] = R.drawable.ic_check_box_unchecked;
		}
	}

	/**
	 * Resets both the id list and every check box, then redraws so that no row shows as checked.
	 */
	public void cleanSelectedId() {
		selectedId.clear();
		unSelectAll();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts only the rows that pass the current filter, not the full set.
		return tempList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return tempList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Popup state shared by all rows. getView overwrites popupView and its buttons on each call,
	 * and a click builds pw around whichever popupView is current. This works because every
	 * popup's buttons go to the same two listeners, which act on selectedIndex.
	 */
	private PopupWindow pw;
	private LayoutInflater inflaterPopup;
	private View popupView;
	private LinearLayout btnViewDetail;
	private LinearLayout btnViewReader;
	/**
	 * Unfiltered index of the row clicked last; it starts at the first entry.
	 */
	private int selectedIndex = 0;

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// reuse views
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (rowView == null) {
			// configure view holder
			ViewHolderItem viewHolder = new ViewHolderItem();
			rowView = mInflater.inflate(R.layout.recent_item, parent, false);

			viewHolder.tv_titile = (TextView) rowView
					.findViewById(R.id.tv_titile);
			viewHolder.tv_author = (TextView) rowView
					.findViewById(R.id.tv_author);
			viewHolder.tv_source = (TextView) rowView
					.findViewById(R.id.tv_source);
			viewHolder.tv_total_chapter = (TextView) rowView
					.findViewById(R.id.tv_total_chapter);
			viewHolder.tvReadDate = (TextView) rowView
					.findViewById(R.id.tvReadDate);
			viewHolder.img_thumb = (ImageView) rowView
					.findViewById(R.id.img_thumb);
			viewHolder.chkSelected = (ImageView) rowView
					.findViewById(R.id.chkSelected);
			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolderItem holder = (ViewHolderItem) rowView.getTag();
		// Overflow icon the popup anchors to; it is looked up on each call rather than kept in the
		// view holder.
		final ImageView bottom_item_list = (ImageView) rowView
				.findViewById(R.id.bottom_item_list);

		inflaterPopup = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflaterPopup.inflate(R.layout.menu_recent, null, false);
		btnViewDetail = (LinearLayout) popupView
				.findViewById(R.id.btnViewDetail);
		btnViewReader = (LinearLayout) popupView
				.findViewById(R.id.btnViewReader);
		btnViewDetail.setOnClickListener(viewDetailClick);
		btnViewReader.setOnClickListener(viewReaderClick);

		// Edit mode hides the anchor with INVISIBLE rather than GONE, so it keeps its space in the
		// row layout.
		if (!isEdit) {
			bottom_item_list.setVisibility(View.VISIBLE);
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The popup buttons run after this click, and viewDetail and viewRead read
						// selectedIndex then. The shown (maybe filtered) row is mapped back to its
						// unfiltered index, which both catalogEntries and listData use.
						selectedIndex = catalogHashEntries.indexOf(tempList.get(position));
					} catch (Exception ex) {
					}
					pw = new PopupWindow(context);
					pw.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.white_color));
					pw.setTouchable(true);
					pw.setFocusable(true);
					pw.setOutsideTouchable(true);

					// A touch outside the popup dismisses it and is consumed; any other touch
					// passes on to the popup.
					pw.setTouchInterceptor(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								pw.dismiss();
								return true;
							}
							return false;
						}
					});
					pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

					pw.setOutsideTouchable(false);
					pw.setContentView(popupView);
					Display display = context.getWindowManager().getDefaultDisplay();

					int[] location = new int[2];
					bottom_item_list.getLocationInWindow(location);

					// If the anchor itself and the (future) drop-down is not
					// within the screen...
					if ((location[1] + 150) > display.getHeight()) {
						
						// Worked case on a 1920-pixel-high display: an anchor at y 1800 passes the
						// outer test (1950 > 1920) but not this one, so the popup drops with
						// offset -160. An anchor at y 2000 passes both and gets offset 1. An
						// anchor at y 1000 fails the outer test and gets offset 0.
						if(location[1] > display.getHeight()){
							pw.showAsDropDown(bottom_item_list, 0,
									1 );
						}else{
							pw.showAsDropDown(bottom_item_list, 0,
									-160 );
						}
						
					} else {
						pw.showAsDropDown(bottom_item_list, 0, 0);
					}

				}

			});
		} else {
			bottom_item_list.setVisibility(View.INVISIBLE);
			rowView.setClickable(false);
		}

		try {

			// A missing "name" key makes toUpperCase throw, and the catch below then skips the
			// remaining fields of this row.
			String name = tempList.get(position).get("name");
			name = name.toUpperCase();
			holder.tv_titile.setText(name);
			// The test runs on the uppercased text, and long titles are cut to 60 characters plus
			// an ellipsis: a 75-character name shows as 63 characters.
			if (name.length() > 60) {
				holder.tv_titile.setText(name.subSequence(0, 60) + "...");
			}
			holder.tv_author.setText(tempList.get(position).get("author"));
			holder.tv_source.setText(tempList.get(position).get("source"));
			holder.tv_total_chapter.setText(tempList.get(position).get(
					"total_chapter"));

			imageLoader.DisplayImage(tempList.get(position).get("cover"),
					holder.img_thumb);

			holder.tvReadDate.setText(tempList.get(position).get("read_date"));

			if (isEdit) {
				holder.chkSelected.setVisibility(View.VISIBLE);
			} else {
				holder.chkSelected.setVisibility(View.GONE);
			}
			// Set even while the box is GONE, so the right state shows as soon as edit mode turns
			// on. The state is kept by unfiltered index.
			holder.chkSelected.setBackgroundResource(
					listSelectedState[catalogHashEntries.indexOf(tempList.get(position))]);

		} catch (Exception ex) {
		}

		return rowView;
	}

	// static to save the reference to the outer class and to avoid access to
	// any members of the containing class
	static class ViewHolderItem {
		TextView tv_titile;
		TextView tv_author;
		TextView tv_source;
		TextView tv_total_chapter;
		TextView tvReadDate;
		ImageView img_thumb;
		ImageView chkSelected;
	}

	/**
	 * Shared by the detail button of every popup; the work is done in viewDetail.
	 */
	View.OnClickListener viewDetailClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewDetail(v);

		}
	};

	View.OnClickListener viewReaderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewRead(v);
		}
	};

	/**
	 * Copies the selected detail entry into a CatalogEntry and stores both in ApplicationParams
	 * static fields before startActivity, because the intent itself carries only the IsRecent
	 * flag. The chapter count is turned into a String with String.valueOf.
	 */
	private void viewDetail(View v) {
		pw.dismiss();
		if (catalogEntries != null) {
			CatalogEntry catalog = new CatalogEntry();

			catalog.cover = catalogEntries.get(selectedIndex).cover;
			catalog.id = catalogEntries.get(selectedIndex).id;
			catalog.totalChapter = String.valueOf(catalogEntries.get(selectedIndex).num_chapter);
			catalog.authors = catalogEntries.get(selectedIndex).author;
			catalog.name = catalogEntries.get(selectedIndex).name;
			catalog.genres = catalogEntries.get(selectedIndex).genre;

			ApplicationParams.selectedManga = catalogEntries.get(selectedIndex);
			ApplicationParams.selectedCatalog = catalog;

			Intent intent = new Intent(context, BookDetailActivity.class);
			intent.putExtra("IsRecent", true);
			context.startActivity(intent);

		}
	}

	/**
	 * Opens the reader at the recently read chapter and page. The chapter position is found by
	 * matching ids; if none matches, index stays 0 and the first chapter is used. Example: chapter
	 * ids 5, 8, 12 with recent chapter id 8 give ChapterIndex 1.
	 */
	private void viewRead(View v) {
		pw.dismiss();

		if (listData != null) {
			// Set before the loop, which reads chapters through this static as well as through
			// catalogEntries; both refer to the same entry.
			ApplicationParams.selectedManga = catalogEntries.get(selectedIndex);

			Intent intent = new Intent(context,
					ReaderViewPagerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

			int index = 0;
			for (int i = 0; i < catalogEntries.get(selectedIndex).chapters.size(); i++) {
				if (ApplicationParams.selectedManga.chapters.get(i).id == listData
						.get(selectedIndex).getChapterRecentId()) {
					index = i;
					break;
				}
			}
			intent.putExtra("ChapterIndex", index);
			intent.putExtra("PageRecentIndex", listData.get(selectedIndex)
					.getPageRecentIndex());
			intent.putExtra("TotalChapter", ApplicationParams.selectedManga.chapters.size());

			context.startActivity(intent);

		}
	}

	/**
	 * Guard for FilterAsyncTask: set while a filter pass is computing and cleared after the list
	 * is redrawn, so a second pass waits in 100 ms steps until the first finishes.
	 */
	boolean isRefreshLayout = false;

	// filter
	private class FilterAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so the adapter is notified there.
			doShowData();
		}

		@Override
		protected Void doInBackground(String... params) {
			// doInBackground runs off the main thread; only the first argument is used as the
			// search text.
			doLoadData(params[0]);
			return null;
		}

		private void doShowData() {
			try {
				notifyDataSetChanged();
				isRefreshLayout = false;
			} catch (Exception ex) {
			}
		}

		private void doLoadData(String charText) {

			while (isRefreshLayout) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {

				}
			}
			isRefreshLayout = true;

			// Only spaces are removed from the search text, while names and authors are also
			// lowercased, so a search text containing capitals matches nothing.
			String keyword = charText.replace(" ", "");

			tempList.clear();
			if (keyword.length() == 0) {
				tempList.addAll(catalogHashEntries);
			} else {
				for (HashMap<String, String> entry : catalogHashEntries) {
					String name = entry.get("name").toLowerCase().replace(" ", "");
					String author = entry.get("author").toLowerCase().replace(" ", "");
					if (name.contains(keyword) || author.contains(keyword)) {
						tempList.add(entry);
					}
				}
			}

		}
	}

	/**
	 * Rebuilds tempList on the main thread, where the list view expects its data to change, then
	 * redraws. Empty or space-only text restores every entry. Otherwise an entry is kept when its
	 * lowercased, space-free name or author contains the space-free text; for example "one piece"
	 * becomes "onepiece" and keeps "One Piece". The text itself is not lowercased, so it must
	 * already be lower case to match.
	 */
	public void filter(final String charText) {
		try {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Your code that should run in the main thread

					String keyword = charText.replace(" ", "");
					tempList.clear();
					if (keyword.length() == 0) {
						tempList.addAll(catalogHashEntries);
					} else {
						for (HashMap<String, String> entry : catalogHashEntries) {
							String name = entry.get("name").toLowerCase()
									.replace(" ", "");
							String author = entry.get("author").toLowerCase()
									.replace(" ", "");
							if (name.contains(keyword) || author.contains(keyword)) {
								tempList.add(entry);
							}
						}
					}

					notifyDataSetChanged();
				}
			});

		} catch (Exception ex) {

		}

	}

	public boolean getIsEdit() {
		return isEdit;
	}

	public void selectItemAtPosition(int position) {
		// Flips one row between checked and unchecked. The drawable id itself is the stored state,
		// kept by the shown row's unfiltered index.
		position = catalogHashEntries.indexOf(tempList.get(position));
		if (listSelectedState[position] == R.drawable.ic_check_box_checked) {
			listSelectedState[position] = R.drawable.ic_check_box_unchecked;
		} else {
			listSelectedState[position] = R.drawable.ic_check_box_checked;
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles the whole set, including rows hidden by the current filter: if every box is checked,
	 * all are cleared; otherwise all are checked.
	 */
	public void selectAllItems() {

		if (isAllItemsChecked()) {
			unSelectAll();
		} else {
			selectAll();
		}
		notifyDataSetChanged();
	}

	private void selectAll() {
		int size = listSelectedState.length;
		for (int i = 0; i < size; i++) {
			listSelectedState[i] = R.drawable.ic_check_box_checked;
		}
	}

	private void unSelectAll() {
		int size = listSelectedState.length;
		for (int i = 0; i < size; i++) {
			listSelectedState[i] = R.drawable.ic_check_box_unchecked;
		}
	}

	/**
	 * Returns true for an empty array, since no unchecked box is found.
	 */
	private boolean isAllItemsChecked() {
		int size = listSelectedState.length;
		for (int i = 0; i < size; i++) {
			if (listSelectedState[i] == R.drawable.ic_check_box_unchecked) {
				return false;
			}
		}

		return true;
	}

	/**
	 * With isSelectAll false, checked boxes are counted one by one. With true, the boxes are
	 * assumed to be all alike, as after selectAllItems, and only the first is read: 10 entries
	 * with the first checked give 10. That case needs at least one entry.
	 */
	public int getNumItemsChecked(boolean isSelectAll) {
		int count = 0;
		int size = listSelectedState.length;
		if (!isSelectAll) {
			count = 0;
			for (int i = 0; i < size; i++) {
				if (listSelectedState[i] == R.drawable.ic_check_box_checked) {
					count++;
				}
			}
		} else {
			if (listSelectedState[0] == R.drawable.ic_check_box_checked) {
				count = size;
			} else {
				count = 0;
			}
		}
		return count;
	}

	/**
	 * Builds ids from catalogEntries at every checked unfiltered index, so checked rows hidden by
	 * the filter are included too.
	 */
	public ArrayList<IdEntry> getListDeleteIDs() {
		ArrayList<IdEntry> ids = new ArrayList<IdEntry>();
		int size = listSelectedState.length;
		for (int i = 0; i < size; i++) {
			if (listSelectedState[i] == R.drawable.ic_check_box_checked) {

				IdEntry idEntry = new IdEntry();
				idEntry.setId(catalogEntries.get(i).id);

				ids.add(idEntry);
			}
		}

		return ids;
	}
}
