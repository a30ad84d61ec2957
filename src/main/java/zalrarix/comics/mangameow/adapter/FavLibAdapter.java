/*
 * Backs a list of favourite manga rows that can be narrowed by a case-insensitive name search and,
 * in edit mode, marked with per-row check boxes. The full list is kept in listOriginData and the
 * rows shown in filteredList. Every row accessor and getView read filteredList, and the name
 * filter swaps it out when it publishes. Selection lives in listCheckedState, which is cleared
 * whenever the shown rows change or edit mode toggles.
 */
package zalrarix.comics.mangameow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.data.lazyloading.ImageLoader;
import zalrarix.comics.mangameow.entry.MangaDetailEntry;
import zalrarix.comics.mangameow.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavLibAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<MangaDetailEntry> listOriginData;
    private List<MangaDetailEntry> filteredList;
    /**
     * One entry per position of filteredList, holding the drawable id to draw in that row's check
     * box; an entry equal to ic_check_box_checked means selected, so the array doubles as
     * selection state and is resized whenever filteredList is replaced.
     */
    private int[] listCheckedState;
    private ImageLoader imageLoader;
    private boolean isEdit;

    /**
     * Filter calls performFiltering off the UI thread and publishResults on it; matching always
     * runs over listOriginData, not the previous result, so widening a query brings rows back.
     */
    private Filter nameFilter = new Filter() {
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // getCount, getItem and getView all read filteredList, so the new result only shows
            // after notifyDataSetChanged. The check state is resized to the rows shown, unchecked.
            filteredList = (List<MangaDetailEntry>) results.values;
            listCheckedState = new int[filteredList.size()];
            deselectAll();
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new Filter.FilterResults();
            List<MangaDetailEntry> tempFilteredList = new ArrayList<>();

            // With no full list held, the rows now shown are copied to serve as one.
            if (listOriginData == null) {
                listOriginData = new ArrayList<>(filteredList);
            }

            // An empty query returns the full list itself rather than a copy, so filteredList and
            // listOriginData become the same list again.
            if (constraint == null || constraint.equals("")) {
                results.count = listOriginData.size();
                results.values = listOriginData;
                return results;
            } else {
                Locale locale = Locale.getDefault();
                // Lowercasing and trimming happen after the empty check, so a query of only spaces
                // becomes empty and, since every name contains the empty string, keeps every row
                // in a new list.
                constraint = constraint.toString().toLowerCase(locale).trim();
                int size = listOriginData.size();
                for (int i=0;i<size;i++) {
                    MangaDetailEntry currentItem = listOriginData.get(i);
                    String name = currentItem.name.toLowerCase(locale);
                    // Plain substring match on the lowercased name: the query " Sky " becomes
                    // "sky" and keeps a name "Blue Sky Diary".
                    if (name.contains(constraint)) {
                        tempFilteredList.add(currentItem);
                    }
                }

                results.count = tempFilteredList.size();
                results.values = tempFilteredList;
            }

            return results;
        }
    };

    public FavLibAdapter (Context context, List<MangaDetailEntry> listData) {
        super();
        this.context = context;
        this.listOriginData = listData;
        // Until a search runs, the full and shown rows are the same list.
        this.filteredList = this.listOriginData;
        this.imageLoader=new ImageLoader(context, true);
        this.isEdit = false;
        this.listCheckedState = new int[listData.size()];
        deselectAll();
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public MangaDetailEntry getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in filteredList, so they shift when the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // The context must be an Activity, since the inflater is taken from it.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        if (rowView == null) {

            rowView = inflater.inflate(R.layout.fav_lib_single_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (ImageView) rowView.findViewById(R.id.check_box);
            viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.author = (TextView) rowView.findViewById(R.id.author);
            viewHolder.totalChapter = (TextView) rowView.findViewById(R.id.total_chapter);
            viewHolder.published = (TextView) rowView.findViewById(R.id.published);
            rowView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Outside edit mode the check box is removed from layout, yet its image is still set below
        // from the current state.
        if (isEdit) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        viewHolder.checkBox.setImageResource(listCheckedState[position]);
        imageLoader.DisplayImage(filteredList.get(position).cover, viewHolder.thumbnail);
        viewHolder.title.setText(filteredList.get(position).name);
        // Only the first listed author is shown.
        viewHolder.author.setText(filteredList.get(position).author.get(0).name);
        viewHolder.published.setText(CommonUtils.getSourceName(
                filteredList.get(position).source));
        viewHolder.totalChapter.setText(String.valueOf(filteredList.get(position).num_chapter));

        return rowView;
    }

    public void enableEditMode() {
        this.isEdit = true;
        deselectAll();
        notifyDataSetChanged();
    }

    public void disableEditMode() {
        this.isEdit = false;
        deselectAll();
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.isEdit;
    }

    /**
     * Works as a toggle: all checked clears every row, otherwise every row is checked. With no
     * rows isSelectedAll reports true, so nothing changes.
     */
    public void selectAllClicked() {
        if (isSelectedAll()) {
            deselectAll();
        } else {
            selectAll();
        }
        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        // Any entry other than the checked drawable becomes checked.
        if (listCheckedState[position] == R.drawable.ic_check_box_checked) {
            listCheckedState[position] = R.drawable.ic_check_box_unchecked;
        } else {
            listCheckedState[position] = R.drawable.ic_check_box_checked;
        }

        notifyDataSetChanged();
    }

    public int getNumItemsChecked() {
        int size = listCheckedState.length;
        int number = 0;

        for (int i=0;i<size;i++) {
            if (listCheckedState[i] == R.drawable.ic_check_box_checked) {
                number++;
            }
        }

        return number;
    }

    /**
     * Indexes in listCheckedState line up with filteredList, so this returns the checked rows
     * among those shown, in display order.
     */
    public List<MangaDetailEntry> getAllSelectedItems() {
        List<MangaDetailEntry> list = new ArrayList<>();
        int size = listCheckedState.length;

        for (int i=0;i<size;i++) {
            if (listCheckedState[i] == R.drawable.ic_check_box_checked) {
                list.add(filteredList.get(i));
            }
        }

        return list;
    }

    /**
     * Replaces both lists, which drops any search result and clears every selection.
     */
    public void setNewData(List<MangaDetailEntry> newListData) {
        this.listOriginData = newListData;
        this.filteredList = this.listOriginData;
        listCheckedState = new int[filteredList.size()];
        deselectAll();
        notifyDataSetChanged();
    }

    private void selectAll() {
        int size = listCheckedState.length;

        for (int i=0;i<size;i++) {
            listCheckedState[i] = R.drawable.ic_check_box_checked;
        }
    }

    private void deselectAll() {
        int size = listCheckedState.length;

        for (int i=0;i<size;i++) {
            listCheckedState[i] = R.drawable.ic_check_box_unchecked;
        }
    }

    /**
     * Stops at the first unchecked entry; an empty array yields true.
     */
    private boolean isSelectedAll() {
        int size = listCheckedState.length;

        for (int i=0;i<size;i++) {
            if (listCheckedState[i] == R.drawable.ic_check_box_unchecked) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Kept in each row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView checkBox;
        TextView title;
        TextView totalChapter;
        ImageView thumbnail;
        TextView author;
        TextView published;
    }
}
