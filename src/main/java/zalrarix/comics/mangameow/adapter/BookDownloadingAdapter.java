/*
 * Backs a list of downloading manga and keeps a checkbox state for each row in listSelectedState,
 * an int array of drawable ids parallel to catalogEntries. Each row shows the name, author,
 * chapter count and an ImageLoader thumbnail; the checkbox icon is visible only while isPause is
 * true. selectItemAtPosition and selectAllItems change the array and redraw the list.
 * getNumItemsChecked and getListDeleteIDs read the array back, and the latter maps checked rows to
 * IdEntry values holding manga ids. The array must stay as long as the entry list, which is why
 * setDataList reallocates it.
 */
package zalrarix.comics.mangameow.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.data.lazyloading.ImageLoader;
import zalrarix.comics.mangameow.entry.IdEntry;
import zalrarix.comics.mangameow.entry.MangaDownloadingDb;

import java.util.ArrayList;
import java.util.List;

public class BookDownloadingAdapter extends ArrayAdapter<MangaDownloadingDb> {

	private final Activity context;
	private List<MangaDownloadingDb> catalogEntries;
	public ImageLoader imageLoader;	
	/**
	 * While true, rows show their checkbox; while false, drawing any row clears selectedId.
	 */
	public boolean isPause = false;
	/**
	 * Sized to the entry list, in the constructor and in setDataList.
	 */
	private int[] listSelectedState;
	/**
	 * In this adapter it is only ever cleared, in getView.
	 */
	public List<IdEntry> selectedId = new ArrayList<IdEntry>();

	public BookDownloadingAdapter(Activity context,	List<MangaDownloadingDb> catalogEntries) {
		super(context, R.layout.book_download_item, catalogEntries);
		this.context = context;
		this.catalogEntries = catalogEntries;
		imageLoader = new ImageLoader(context.getApplicationContext(), true);

		// Slots hold drawable resource ids, and getView uses the same id as the checkbox
		// background, so the state and the icon are one value.
		final int sz = catalogEntries.size();
		listSelectedState = new int[sz];

		// all are unselected
		for (int i = 0; i < sz; i++) {
			listSelectedState[i] = R.drawable.ic_check_box_unchecked;
		}
	}

	@Override
	public int getCount() {
		return catalogEntries.size();
	}

	/**
	 * Swaps the list and clears the selection, sized to the new list. It does not call
	 * notifyDataSetChanged.
	 */
	public void setDataList(List<MangaDownloadingDb> catalogEntries) {
		this.catalogEntries = catalogEntries;
		listSelectedState = new int[catalogEntries.size()];
		refreshAllCheckBoxes();
	}

	@Override
	public MangaDownloadingDb getItem(int position) {
		return catalogEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView carries its ViewHolder in its tag, so findViewById runs only when
		// a row is first inflated.
		View rowView = convertView;
		ViewHolder viewHolder = null;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.book_downloading_item, null);

			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.tv_titile = (TextView) rowView.findViewById(R.id.tv_titile);
			viewHolder.tv_author = (TextView) rowView.findViewById(R.id.tv_author);
			viewHolder.tv_published = (TextView) rowView.findViewById(R.id.tv_published);
			viewHolder.tv_total_chapter = (TextView) rowView.findViewById(R.id.tv_total_chapter);
			viewHolder.img_thumb = (ImageView) rowView.findViewById(R.id.img_thumb);
			viewHolder.chkSelected = (ImageView) rowView.findViewById(R.id.chkSelected);
			rowView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) rowView.getTag();
	 
		// Any exception while binding is swallowed, and the row is returned with whatever it
		// already held.
		try {
			String name = catalogEntries.get(position).getMangaName();
			name = name.toUpperCase();
			viewHolder.tv_titile.setText(name);
			// Long names are cut to 60 characters plus "...". For example, a 75-character name
			// shows as 63 characters.
			if(name.length()>60){
				viewHolder.tv_titile.setText(name.subSequence(0, 60)+"...");
			}
			
			String author = "";
			// If getAuthor throws, the author stays empty and the row still binds.
			try {
				author = catalogEntries.get(position).getAuthor();
			} catch (Exception e) {
			}
			viewHolder.tv_author.setText(author);
			viewHolder.tv_total_chapter.setText(Integer.toString(catalogEntries.get(position).getChapterCount()));
			imageLoader.DisplayImage(catalogEntries.get(position).getImagePath(), viewHolder.img_thumb);
			if(isPause){				
				viewHolder.chkSelected.setVisibility(View.VISIBLE);
			}else{
				selectedId.clear();
				viewHolder.chkSelected.setVisibility(View.GONE);
			}
			// The icon is reset from the array for each bind, so a recycled row shows this
			// position's state and not the previous one.
			viewHolder.chkSelected.setBackgroundResource(listSelectedState[position]);
		} catch (Exception e) {
		}
		return rowView;
	}
	
	public boolean getIsPause(){
		return this.isPause;
	}
	
	public void selectItemAtPosition(int position) {		
		// Flips one slot between the checked and unchecked drawables, then redraws.
		if (listSelectedState[position] == R.drawable.ic_check_box_checked) {
			listSelectedState[position] = R.drawable.ic_check_box_unchecked;
		} else {
			listSelectedState[position] = R.drawable.ic_check_box_checked;
		}
		this.notifyDataSetChanged();
	}
	
	public void selectAllItems() {
		// Works as a toggle: if every slot is checked, all are cleared; otherwise all become
		// checked.
		if (isAllItemsChecked()) {
			unSelectAll();
		} else {
			selectAll();
		}
		this.notifyDataSetChanged();
	}

	private void selectAll() {
		int sz = listSelectedState.length;
		for (int i = 0; i < sz; i++) {
			listSelectedState[i] = R.drawable.ic_check_box_checked;
		}
	}

	private void unSelectAll() {
		int sz = listSelectedState.length;
		for (int i = 0; i < sz; i++) {
			listSelectedState[i] = R.drawable.ic_check_box_unchecked;
		}
	}

	/**
	 * An empty array counts as all checked.
	 */
	private boolean isAllItemsChecked() {
		int sz = listSelectedState.length;
		for (int i = 0; i < sz; i++) {
			if (listSelectedState[i] == R.drawable.ic_check_box_unchecked) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With isSelectAll true, only slot 0 is read, on the assumption that selectAllItems left every
	 * slot in the same state. For example, 5 items with slot 0 checked return 5.
	 */
	public int getNumItemsChecked(boolean isSelectAll) {
		int sz = listSelectedState.length, ret = 0;
		if (isSelectAll == false) {
			for (int i = 0; i < sz; i++) {
				if (listSelectedState[i] == R.drawable.ic_check_box_checked) {
					ret++;
				}
			}
			return ret;
		} else {
			if (sz > 0 && listSelectedState[0] == R.drawable.ic_check_box_checked) {
				return sz;
			}
			return 0;
		}

	}

	static class ViewHolder {
		public TextView tv_titile;
		public TextView tv_author;
		public TextView tv_published;
		public TextView tv_total_chapter;
		public ImageView img_thumb;
		public ImageView chkSelected;
	}
	
	/**
	 * Results come in list order, one per checked slot. Slot i reads catalogEntries.get(i), so the
	 * array and the list must line up.
	 */
	public ArrayList<IdEntry> getListDeleteIDs() {
		ArrayList<IdEntry> listDeleteIds = new ArrayList<IdEntry>();
		IdEntry entry;
		int sz = listSelectedState.length;
		for (int i = 0; i < sz; i++) {
			if (listSelectedState[i] == R.drawable.ic_check_box_checked) {
				entry = new IdEntry();
				entry.setId(catalogEntries.get(i).getMangaId());
				listDeleteIds.add(entry);
			}
		}
		return listDeleteIds;
	}
	
	/**
	 * Only the array is reset; callers must notify the list themselves for the icons to change.
	 */
	public void refreshAllCheckBoxes() {
		int sz = listSelectedState.length;
		// all are unselected
		for (int i = 0; i < sz; i++) {
			listSelectedState[i] = R.drawable.ic_check_box_unchecked;
		}
	}

}
