/*
 * Binds a list of manga entries to rows that show an upper-cased title, the first author, the
 * chapter count and a cover, and in edit mode a selection checkbox per row. Each new row stores a
 * ViewHolder as its tag so recycled rows reuse the cached child views. The public isEdit flag
 * chooses the mode and selectedId collects the ids of checked entries. The checkbox listener adds
 * and removes ids and then calls the optional OnItemClickSelected callback. Binding a row while
 * isEdit is false hides its checkbox and empties selectedId.
 */
package zalrarix.comics.mangameow.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.data.lazyloading.ImageLoader;
import zalrarix.comics.mangameow.entry.IdEntry;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.event.OnItemClickSelected;

import java.util.ArrayList;
import java.util.List;

public class LibraryListViewAdapter extends ArrayAdapter<MangaDetailEntry> {

	/**
	 * Backing list, also handed to the superclass; getCount and getItem read it directly, so
	 * changes to it show after the next rebind.
	 */
	private final List<MangaDetailEntry> catalogEntries;
	/**
	 * Caches a row's child views; it is built once per inflated row and kept in the row's tag.
	 */
	static class ViewHolder {
		public TextView tv_titile;
		public TextView tv_author;
		public TextView tv_published;
		public TextView tv_total_chapter;
		public ImageView img_thumb;
		public CheckBox chkSelected;
	}
	private final Activity context;
	public ImageLoader imageLoader;
	public boolean isEdit = false;
	/**
	 * Ids of the entries checked in edit mode. The checkbox listener adds and removes them, and
	 * binding any row outside edit mode empties the list.
	 */
	public List<IdEntry> selectedId = new ArrayList<IdEntry>();
	private OnItemClickSelected itemClickSelected;

	public LibraryListViewAdapter(Activity context,
			List<MangaDetailEntry> catalogEntries) {
		super(context, R.layout.catalog_item, catalogEntries);
		this.context = context;
		this.catalogEntries = catalogEntries;
		imageLoader = new ImageLoader(context.getApplicationContext(), true);
	}

	@Override
	public int getCount() {
		return catalogEntries.size();
	}

	@Override
	public MangaDetailEntry getItem(int position) {
		return catalogEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so selection is tracked through selectedId by entry id, not
		// through this value.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;

		// Only a freshly inflated row gets a new holder; a recycled view already carries one in
		// its tag.
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.book_downloading_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tv_titile = (TextView) rowView
					.findViewById(R.id.tv_titile);
			viewHolder.tv_author = (TextView) rowView
					.findViewById(R.id.tv_author);
			viewHolder.tv_published = (TextView) rowView
					.findViewById(R.id.tv_published);
			viewHolder.tv_total_chapter = (TextView) rowView
					.findViewById(R.id.tv_total_chapter);
			viewHolder.img_thumb = (ImageView) rowView
					.findViewById(R.id.img_thumb);
			viewHolder.chkSelected = (CheckBox) rowView
					.findViewById(R.id.chkSelected);

			rowView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Any exception during binding, such as a null name in toUpperCase, is swallowed, and the
		// row is returned with only the fields set before the failure.
		try {
			String titile = catalogEntries.get(position).name;
			titile = titile.toUpperCase();
			holder.tv_titile.setText(titile);
			// Long titles are cut to 60 characters plus an ellipsis: a 75-character title shows
			// its first 60 characters followed by "...", 63 in all.
			if (titile.length() > 60) {
				holder.tv_titile.setText(titile.subSequence(0, 60) + "...");
			}
			// An empty author list shows no author, so the rest of this binding still runs.
			holder.tv_author.setText(catalogEntries.get(position).author.isEmpty() ? ""
					: catalogEntries.get(position).author.get(0).name);
			holder.tv_total_chapter.setText(Integer
					.toString(catalogEntries.get(position).num_chapter));
			imageLoader.DisplayImage(catalogEntries.get(position).cover,
					holder.img_thumb);
			if (isEdit) {
				holder.chkSelected.setVisibility(View.VISIBLE);
				// A recycled row shows this entry's own selection, without calling the listener of
				// its previous binding.
				boolean isSelected = false;
				for (IdEntry idEntry : selectedId) {
					isSelected |= idEntry.getId() == catalogEntries.get(position).id;
				}
				holder.chkSelected.setOnCheckedChangeListener(null);
				holder.chkSelected.setChecked(isSelected);
			} else {
				// Outside edit mode the box is hidden and unchecked, and the shared selection is
				// emptied, so entering edit mode again starts with nothing selected.
				holder.chkSelected.setVisibility(View.GONE);
				holder.chkSelected.setChecked(isEdit);
				selectedId.clear();
			}
			// The listener is attached after the checked state is set, and it captures this call's
			// position, so each toggle acts on the entry now bound to the row.
			holder.chkSelected
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							IdEntry idEntry = new IdEntry();
							idEntry.setId(catalogEntries.get(position).id);
							// Unchecking removes only the first stored IdEntry with a matching id;
							// checking appends a new IdEntry.
							if (!isChecked) {
								for (int i = 0; i < selectedId.size(); i++) {
									if (selectedId.get(i).getId() == idEntry
											.getId()) {
										selectedId.remove(i);
										break;
									}
								}
							} else {
								selectedId.add(idEntry);
							}
							// The callback runs after selectedId is updated, so it sees the new
							// selection; it is skipped if none was registered.
							if(itemClickSelected != null) itemClickSelected.onItemClickSelected();
						}
					});

		} catch (Exception e) {
		}

		return rowView;
	}

	/**
	 * Registers the callback that runs on every checkbox toggle; passing null turns it off.
	 */
	public void setOnItemClickSelected(OnItemClickSelected eventClick){
		itemClickSelected = eventClick;
	}
}
