/*
 * Fills rows of a left-side menu from a fixed array of LeftMenuItem, each with an icon, a title
 * and a selector image marking the chosen row. The chosen position is held in selectedItem;
 * setItemChecked stores it and redraws, and getView shows the selector only on that row.
 */
package zalrarix.comics.mangameow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.model.LeftMenuItem;

public class LeftMenuAdapter extends ArrayAdapter<LeftMenuItem>{
    /**
     * -1 matches no position, so no row shows the selector until setItemChecked is called.
     */
    private int selectedItem=-1;
    private Context context;
    private LeftMenuItem[] listMenu;

    public LeftMenuAdapter (Context context, int resource,
            LeftMenuItem[] listMenu) {
        super(context, resource, listMenu);
        this.context = context;
        this.listMenu = listMenu;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rownView = convertView;
        ViewHolderItem viewHolder;
        // The context must be an Activity, as the inflater is taken from it.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        if (convertView == null) {
            rownView = inflater.inflate(R.layout.left_menu_item, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.icon = (ImageView) rownView.findViewById(R.id.icon);
            viewHolder.title = (TextView) rownView.findViewById(R.id.title);
            viewHolder.selector = (ImageView) rownView.findViewById(R.id.selector);
            rownView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderItem) rownView.getTag();
        }
        
        viewHolder.icon.setImageResource(listMenu[position].getIcon());
        viewHolder.title.setText(listMenu[position].getTitle());
        if (position == selectedItem) {
            viewHolder.selector.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the selector's space, so rows keep the same layout
            // whether chosen or not.
            viewHolder.selector.setVisibility(View.INVISIBLE);
        }
        return rownView;
    }

    /**
     * Only one row is marked at a time; a position outside the list, such as -1, leaves every row
     * unmarked.
     */
    public void setItemChecked(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    static class ViewHolderItem {
        ImageView icon;
        TextView title;
        ImageView selector;
    }
}
