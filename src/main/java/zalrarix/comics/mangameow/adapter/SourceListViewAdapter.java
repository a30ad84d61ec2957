/*
 * Lists sources under section headers and lets one source be marked as chosen, keeping a check-box
 * drawable id per position in listStateChecked. selectRow and refresh clear every box, then check
 * one entry or the entries matched by name. getView also checks the row whose id matches
 * ApplicationParams.selectedSource while drawing it. Header rows have no check box and are left
 * out of selection.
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
import zalrarix.comics.mangameow.entry.SourceEntry;
import zalrarix.comics.mangameow.util.ApplicationParams;

import java.util.List;

public class SourceListViewAdapter extends ArrayAdapter<SourceEntry> {
	 
	private final Activity context; 
	private final List<SourceEntry> sourceEntries;
	/**
	 * Sized once from the list, so the entry list must not grow or shrink after construction.
	 */
	private int[] listStateChecked;

	public SourceListViewAdapter(Activity context, List<SourceEntry> sourceEntries) {
		super(context, R.layout.source_item, sourceEntries);
		this.context = context;
		this.sourceEntries = sourceEntries; 

		int size = this.sourceEntries.size();
		listStateChecked = new int[size];

		unSelectAll();
	}

	@Override
	public int getCount() {
		return sourceEntries.size();
	}

	@Override
	public SourceEntry getItem(int position) {
		return sourceEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types, paired with getViewTypeCount, so the list only recycles a header into a
		// header and a source row into a source row; reusing the tagged holder depends on that.
		if (sourceEntries.get(position).isSection) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// reuse views
		ViewHolder viewHolder;
		if (rowView == null) {

			if (getItemViewType(position) == 0) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.source_item, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);
				viewHolder.chkSelected = (ImageView) rowView
						.findViewById(R.id.imgSelected);
				rowView.setTag(viewHolder);
			} else {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.source_header_item, parent,
						false);

				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) rowView.findViewById(R.id.tv_name);

				rowView.setBackgroundColor(context.getResources().getColor(
						R.color.background));

				rowView.setTag(viewHolder);
			}

		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		SourceEntry entry = sourceEntries.get(position);
		// Header holders leave chkSelected null, so this test also skips them. Here a box is only
		// ever set to checked; clearing is left to selectRow and refresh.
		if (ApplicationParams.selectedSource != null && viewHolder.chkSelected != null) {
			if (!entry.isSection) {
				if (ApplicationParams.selectedSource.id == entry.id) {
					listStateChecked[position] = R.drawable.ic_check_box_checked;
				}
			}
		}

		if (entry.isSection) {
			viewHolder.tv_name.setText(entry.name.toUpperCase());
		} else {
			viewHolder.tv_name.setText(entry.name);
			viewHolder.chkSelected.setImageResource(listStateChecked[position]);
		}

		return rowView;
	}

	static class ViewHolder {
		TextView tv_name;
		ImageView chkSelected;
	}

	/**
	 * Checks every entry whose name equals defaultSource ignoring case; with no match, or a null
	 * defaultSource, all boxes end up unchecked.
	 */
	public void refresh() {
		unSelectAll();
		int size = sourceEntries.size();
		for (int i = 0; i < size; i++) {
			if (sourceEntries.get(i).name
					.equalsIgnoreCase(ApplicationParams.defaultSource)) {
				listStateChecked[i] = R.drawable.ic_check_box_checked;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * A header position leaves the state unchanged but still redraws.
	 */
	public void selectRow(int position) {
		if (!sourceEntries.get(position).isSection) {
			unSelectAll();
			listStateChecked[position] = R.drawable.ic_check_box_checked;
		}
		notifyDataSetChanged();
	}

	private void unSelectAll() {
		int size = listStateChecked.length;
		for (int i = 0; i < size; i++) {
			listStateChecked[i] = R.drawable.ic_check_box_unchecked;
		}
	}
}
