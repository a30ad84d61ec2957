/*
 * Lists chapters with name, optional subtitle, reading status and a checkbox that is always shown,
 * so a user can pick chapters. The selection is held in listCheckedState, one drawable resource id
 * per position. selectItem, selectAllCheckBoxes and clearSelectAll change it, each followed by
 * notifyDataSetChanged. getSelectedChapters turns the checked positions into IdEntry objects
 * holding chapter ids, and getNumItemsChecked counts them.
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
import zalrarix.comics.mangameow.entry.IdEntry;

import java.util.ArrayList;
import java.util.List;

public class ChapterSelectedDownloadAdapter extends ArrayAdapter<ChapterEntry> {

    private Activity context;
    private List<ChapterEntry> chapterEntries;
    private List<IdEntry> selectedChapterEntries = new ArrayList<>();
    /**
     * Sized to chapterEntries once in the constructor; getView, selectItem and getSelectedChapters
     * index it by the same position as the list.
     */
    private int[] listCheckedState;

    public ChapterSelectedDownloadAdapter(Activity context, List<ChapterEntry> chapterEntries) {
        super(context, R.layout.catalog_item, chapterEntries);
        this.context = context;
        this.chapterEntries = chapterEntries;
        listCheckedState = new int[chapterEntries.size()];
        // The new array holds zeros, so every row must be set to the unchecked drawable before
        // first display.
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
            // Inflating against parent without attaching keeps the row's layout params.
            rowView = inflater.inflate(R.layout.chapter_download_selected_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = rowView.findViewById(R.id.tv_name);
            viewHolder.tvDescription = rowView.findViewById(R.id.tvDescription);
            viewHolder.tv_status = rowView.findViewById(R.id.tv_status);
            viewHolder.chkSelected = rowView.findViewById(R.id.chkSelected);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Set outside the try below, so the checkbox shows its state even if later binding throws.
        viewHolder.chkSelected.setImageResource(listCheckedState[position]);

        try {
            String name = chapterEntries.get(position).name;
            viewHolder.tv_name.setText(name);
            String description = chapterEntries.get(position).subTitle;
            // Null or empty subtitles hide the description view rather than showing an empty line.
            if (description == null || description.equals("")) {
                viewHolder.tvDescription.setVisibility(View.GONE);
            } else {
                viewHolder.tvDescription.setVisibility(View.VISIBLE);
                viewHolder.tvDescription.setText(description);
            }

            // A DAO is created for each bound row; the returned status maps 0 to Reading, 1 to
            // Read, and any other value to Unread in grey.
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
     * Returns new IdEntry objects built from the ids of checked chapters, in position order,
     * rather than the chapter entries.
     */
    public List<IdEntry> getSelectedChapters() {
        List<IdEntry> listSelected = new ArrayList<>();
        int size = listCheckedState.length;
        for (int i = 0; i < size; i++) {
            if (listCheckedState[i] == R.drawable.ic_check_box_checked) {
                IdEntry entry = new IdEntry(chapterEntries.get(i).id);
                listSelected.add(entry);
            }
        }
        return listSelected;
    }

    /* Function for selected ListView */
    public void selectItem(int position) {
        // Any value other than the checked id becomes checked, so this flips one row.
        if (listCheckedState[position] == R.drawable.ic_check_box_checked) {
            listCheckedState[position] = R.drawable.ic_check_box_unchecked;
        } else {
            listCheckedState[position] = R.drawable.ic_check_box_checked;
        }
        notifyDataSetChanged();
    }

    public void selectAllCheckBoxes() {
        // Toggle: all checked (including an empty list) clears every row, otherwise every row is
        // checked.
        if (isCheckedAll()) {
            setUncheckedAll();
        } else {
            setCheckedAll();
        }
        notifyDataSetChanged();
    }
    /**
     * Clears every choice and redraws, whereas setUncheckedAll only rewrites the array.
     */
    public void clearSelectAll() {
        setUncheckedAll();
        notifyDataSetChanged();
    }

    /**
     * Returns false at the first unchecked entry; an empty array yields true.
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
     * Counts entries equal to the checked drawable id; 0 for an empty list.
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
}
