/*
 * Shows a book's chapters as rows with name, optional subtitle and reading status, plus a checkbox
 * shown only in edit mode for picking chapters. The checkbox state lives in listCheckedState, one
 * drawable resource id per position, which getView draws directly and getSelectedChapter and
 * getNumItemsChecked read back. enableEdit and disableEdit switch the checkbox column on and off,
 * and each public method that changes state ends with notifyDataSetChanged so rows redraw. Each
 * row's reading status is fetched from ReadingLogDAO every time the row is bound.
 */
package zalrarix.comics.mangameow.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.data.ReadingLogDAO;
import zalrarix.comics.mangameow.entry.ChapterEntry;

import java.util.ArrayList;
import java.util.List;

public class ChapterListViewAdapter extends ArrayAdapter<ChapterEntry> {
    private final Activity context;
    /**
     * listCheckedState is sized to this list only in the constructor, so the two stay aligned only
     * while the list keeps its length.
     */
    private final List<ChapterEntry> chapterEntries;
    private boolean isEditMode = false;
    private int[] listCheckedState;

    public ChapterListViewAdapter(Activity context, List<ChapterEntry> chapterEntries) {
        super(context, R.layout.catalog_item, chapterEntries);
        this.context = context;
        this.chapterEntries = chapterEntries;
        listCheckedState = new int[chapterEntries.size()];
        // The new array is filled with zeros, so this sets every row to the unchecked drawable.
        setUncheckedAll();
    }

    @Override
    public int getCount() {
        return chapterEntries.size();
    }

    @Override
    public ChapterEntry getItem(int position) {
        return chapterEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflating against parent without attaching keeps the row's layout params from the
            // list.
            rowView = inflater.inflate(R.layout.chapter_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = rowView.findViewById(R.id.tv_name);
            viewHolder.tvDescription = rowView.findViewById(R.id.tvDescription);
            viewHolder.tv_status = rowView.findViewById(R.id.tv_status);
            viewHolder.chkSelected = rowView.findViewById(R.id.chkSelected);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // All binding runs in one try; if a step throws, the rest of that row's views keep their
        // previous content.
        try {
            if (isEditMode) {
                viewHolder.chkSelected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chkSelected.setVisibility(View.GONE);
            }
            // The image is set even while hidden, so the right state already shows when edit mode
            // turns on.
            viewHolder.chkSelected.setImageResource(listCheckedState[position]);

            String name = chapterEntries.get(position).name;
            viewHolder.tv_name.setText(name);
            String description = chapterEntries.get(position).subTitle;
            // A null or empty subtitle hides the description line instead of leaving a blank one.
            if (description == null || description.equals("")) {
                viewHolder.tvDescription.setVisibility(View.GONE);
            } else {
                viewHolder.tvDescription.setVisibility(View.VISIBLE);
                viewHolder.tvDescription.setText(description);
            }

            // A new DAO is made per bound row; its status code picks the label: 0 Reading, 1 Read,
            // any other value Unread in grey.
            ReadingLogDAO readingLogDAO = new ReadingLogDAO(getContext());
            int status = readingLogDAO.getStatusByChapterId(chapterEntries.get(position).id);
            switch (status) {
                case 0:
                    viewHolder.tv_status.setText("Reading");
                    viewHolder.tv_status.setTextColor(Color.rgb(117, 178, 183));
                    break;
                case 1:
                    viewHolder.tv_status.setText("Read");
                    viewHolder.tv_status.setTextColor(Color.rgb(117, 178, 183));
                    break;
                default:
                    viewHolder.tv_status.setText("Unread");
                    viewHolder.tv_status.setTextColor(Color.rgb(119, 119, 119));
                    break;
            }
        } catch (Exception ex) {

        }

        return rowView;
    }

    static class ViewHolder {
        TextView tv_name, tv_status, tvDescription;
        ImageView chkSelected;
    }

    /**
     * Returns the checked ChapterEntry objects themselves, in list order.
     */
    public List<ChapterEntry> getSelectedChapter() {
        List<ChapterEntry> listSelected = new ArrayList<>();
        int size = listCheckedState.length;
        for (int i = 0; i < size; i++) {
            if (listCheckedState[i] == R.drawable.ic_check_box_checked) {
                ChapterEntry entry = chapterEntries.get(i);
                listSelected.add(entry);
            }
        }
        return listSelected;
    }

    public void enableEdit() {
        isEditMode = true;
        // Entering edit mode clears earlier choices; disableEdit leaves the array as is, so
        // getSelectedChapter still sees those choices until the next enableEdit.
        setUncheckedAll();
        notifyDataSetChanged();
    }

    public void disableEdit() {
        isEditMode = false;
        notifyDataSetChanged();
    }

    /* Function for selected ListView */
    public void selectItem(int position) {
        if (listCheckedState[position] == R.drawable.ic_check_box_checked) {
            listCheckedState[position] = R.drawable.ic_check_box_unchecked;
        } else {
            listCheckedState[position] = R.drawable.ic_check_box_checked;
        }
        notifyDataSetChanged();
    }

    public void selectAllCheckBoxes() {
        // Toggle: if all are checked (also true for an empty list) all are cleared, else all are
        // checked; e.g. 3 rows with one checked become 3 checked.
        if (isCheckedAll()) {
            setUncheckedAll();
        } else {
            setCheckedAll();
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first unchecked entry; an empty array counts as all checked.
     */
    private boolean isCheckedAll() {
        int size = listCheckedState.length;
        for (int i = 0; i < size; i++) {
            if (listCheckedState[i] == R.drawable.ic_check_box_unchecked) {
                return false;
            }
        }
        return true;
    }

    private void setUncheckedAll() {
        int size = listCheckedState.length;
        for (int i = 0; i < size; i++) {
            listCheckedState[i] = R.drawable.ic_check_box_unchecked;
        }
    }

    private void setCheckedAll() {
        int size = listCheckedState.length;
        for (int i = 0; i < size; i++) {
            listCheckedState[i] = R.drawable.ic_check_box_checked;
        }
    }

    /**
     * Counts entries holding the checked drawable id, whether or not edit mode is on.
     */
    public int getNumItemsChecked() {
        int size = listCheckedState.length;
        int number = 0;
        for (int i = 0; i < size; i++) {
            if (listCheckedState[i] == R.drawable.ic_check_box_checked) {
                number++;
            }
        }
        return number;
    }

    public boolean isEditMode() {
        return isEditMode;
    }
}
