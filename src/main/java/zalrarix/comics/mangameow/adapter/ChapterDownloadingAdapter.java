/*
 * Shows chapter download rows with name, percent, progress bar and status, and keeps a per-row
 * checkbox selection that is turned into chapter ids for deletion. The selection lives in
 * listSelectedState, an array of drawable resource ids indexed by row position, so one value both
 * records the choice and is drawn as the checkbox background. The public isPause flag decides
 * whether a row shows its checkbox or its progress bar. getView reads that flag each time it binds
 * a row, so a change shows only once rows are redrawn. The toggling methods end with
 * notifyDataSetChanged so visible rows redraw from the array.
 */
package zalrarix.comics.mangameow.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.entry.ChapterDowloadingDb;
import zalrarix.comics.mangameow.entry.IdEntry;
import zalrarix.comics.mangameow.event.OnItemClickSelected;

import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadingAdapter extends ArrayAdapter<ChapterDowloadingDb> {
    private List<ChapterDowloadingDb> chapterEntries;
    /**
     * Holds either R.drawable.ic_check_box_checked or ic_check_box_unchecked per position; its
     * length must match chapterEntries, since getView and getListDeleteIDs index both by the same
     * position.
     */
    private int[] listSelectedState;
    /**
     * When true, rows show the checkbox and hide the progress bar; readable directly or through
     * getIsPause.
     */
    public boolean isPause = false;
    private final Activity context;

    public ChapterDownloadingAdapter(Activity context, List<ChapterDowloadingDb> chapterEntries) {
        // The catalog_item layout given to super is not what rows use, because getView inflates
        // chapter_download_item itself.
        super(context, R.layout.catalog_item, chapterEntries);
        this.context = context;
        this.chapterEntries = chapterEntries;
        listSelectedState = new int[chapterEntries.size()];
        // Every row starts unchecked.
        for (int i = 0; i < listSelectedState.length; i++) {
            listSelectedState[i] = R.drawable.ic_check_box_unchecked;
        }
    }

    /**
     * Replaces the list read by getCount, getItem and getView, and clears the selection, sized to
     * the new list.
     */
    public void updateList(List<ChapterDowloadingDb> dbs) {
        this.chapterEntries = dbs;
        // A fresh int array holds zeros, which match neither drawable id, so refreshAllCheckBoxes
        // must follow to mark each row unchecked before rows are drawn.
        listSelectedState = new int[dbs.size()];
        refreshAllCheckBoxes();
        notifyDataSetChanged();
    }
    public void setOnItemClickSelected(OnItemClickSelected itemClickSelected) {
    }

    @Override
    public int getCount() {
        return chapterEntries.size();
    }

    @Override
    public ChapterDowloadingDb getItem(int position) {
        return chapterEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflating with no parent is why the lint warning is suppressed above; layout params
            // on the root of the row layout are then not applied.
            rowView = inflater.inflate(R.layout.chapter_download_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = rowView.findViewById(R.id.tv_name);
            viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            viewHolder.tvStatus = rowView.findViewById(R.id.tvStatus);
            viewHolder.tvPercent = rowView.findViewById(R.id.tvPercent);
            viewHolder.chkSelected = rowView.findViewById(R.id.chkSelected);
            // The holder is kept in the tag so a recycled row skips the findViewById lookups.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        if (chapterEntries != null && chapterEntries.size() > 0) {
            viewHolder.tv_name.setText(chapterEntries.get(position).getChapterName());
            // A total of zero would divide by zero, so percent and progress are only set when the
            // chapter has pages.
            if (chapterEntries.get(position).getTotalPage() != 0) {
                // downloadedIndex is zero-based, hence the +1: index 4 of 10 pages gives
                // (5*100)/10 = 50 %. Integer division rounds down, so index 0 of 3 pages gives 33.
                int percent = ((chapterEntries.get(position).getDownloadedIndex() + 1) * 100) / chapterEntries.get(position).getTotalPage();
                viewHolder.tvPercent.setText(percent + " %");
                viewHolder.progressBar.setMax(100);
                viewHolder.progressBar.setProgress(percent);
            }

            if (isPause) {
                viewHolder.chkSelected.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.chkSelected.setVisibility(View.GONE);
            }
            // listSelectedState is indexed by position and sized to the list by the constructor and updateList.
            viewHolder.chkSelected.setBackgroundResource(listSelectedState[position]);

            try {
                // Status 1 shows the downloading label; status 2 shows completed and fills the bar
                // to its max; any other value leaves tvStatus as it was.
                if (chapterEntries.get(position).getStatus() == 1) {
                    viewHolder.tvStatus.setText(context.getResources().getString(R.string.downloading));
                } else if (chapterEntries.get(position).getStatus() == 2) {
                    viewHolder.tvStatus.setText(context.getResources().getString(R.string.completed));
                    viewHolder.progressBar.setProgress(viewHolder.progressBar.getMax());
                    notifyDataSetChanged();
                }
            } catch (Exception e){

            }

        }

        return rowView;
    }

    static class ViewHolder {
        TextView tv_name;
        ProgressBar progressBar;
        ImageView chkSelected;
        TextView tvStatus, tvPercent;
    }

    public boolean getIsPause() {
        return isPause;
    }


    /* Function for selected ListView */
    public void selectItemAtPosition(int position) {
        // Any value other than the checked id, including zero, becomes checked.
        if (listSelectedState[position] == R.drawable.ic_check_box_checked) {
            listSelectedState[position] = R.drawable.ic_check_box_unchecked;
        } else {
            listSelectedState[position] = R.drawable.ic_check_box_checked;
        }
        notifyDataSetChanged();
    }

    public void selectAllItems() {
        // Works as a toggle: if every row is checked all are cleared, otherwise all become
        // checked; for an empty list isAllItemsChecked returns true and nothing changes.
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
     * Returns true for an empty array, since no unchecked entry is found.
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

    public int getNumItemsChecked(boolean isSelectAll) {
        int size = listSelectedState.length;
        int number = 0;
        // With isSelectAll false, checked entries are counted one by one.
        if (!isSelectAll) {
            for (int i = 0; i < size; i++) {
                if (listSelectedState[i] == R.drawable.ic_check_box_checked) {
                    number++;
                }
            }
        } else {
            // With isSelectAll true only the first entry is read: if it is checked the full size
            // is returned, else 0; e.g. 5 rows with row 0 checked give 5.
            if (size > 0 && listSelectedState[0] == R.drawable.ic_check_box_checked) {
                number = size;
            }
        }

        return number;
    }

    //Get list ID want to delete
    public ArrayList<IdEntry> getListDeleteIDs() {
        // One IdEntry per checked row, in position order, carrying that row's chapter id.
        ArrayList<IdEntry> list = new ArrayList<>();
        int size = listSelectedState.length;
        for (int i = 0; i < size; i++) {
            if (listSelectedState[i] == R.drawable.ic_check_box_checked) {
                IdEntry idEntry = new IdEntry();
                idEntry.setId(chapterEntries.get(i).getChapterId());
                list.add(idEntry);
            }
        }
        return list;
    }

    public void refreshAllCheckBoxes() {
        // Changes only the array and does not notify the list; updateList calls
        // notifyDataSetChanged right after.
        int size = listSelectedState.length;
        for (int i = 0; i < size; i++) {
            listSelectedState[i] = R.drawable.ic_check_box_unchecked;
        }
    }
}
