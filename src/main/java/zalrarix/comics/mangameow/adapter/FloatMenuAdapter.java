/*
 * Fills rows of a floating menu from a fixed array of FloatMenuItem, showing each item's icon and
 * title. Rows are inflated only when no recycled view is offered, and their child views are cached
 * in a ViewHolderItem stored in the row's tag.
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
import zalrarix.comics.mangameow.model.FloatMenuItem;

public class FloatMenuAdapter extends ArrayAdapter<FloatMenuItem>{
    Context context;
    FloatMenuItem[] listMenu;
    
    public FloatMenuAdapter (Context context, int resource,
            FloatMenuItem[] listMenu) {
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
            rownView = inflater.inflate(R.layout.float_menu_single_row, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.icon = (ImageView) rownView.findViewById(R.id.icon_float);
            viewHolder.title = (TextView) rownView.findViewById(R.id.title_float);
            rownView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderItem) rownView.getTag();
        }
        
        // Reads the constructor's array by position rather than through getItem.
        viewHolder.icon.setImageResource(listMenu[position].getIcon());
        viewHolder.title.setText(listMenu[position].getTitle());
        return rownView;
    }
    
    /**
     * Holds a row's icon and title views so reused rows skip findViewById.
     */
    static class ViewHolderItem {
        ImageView icon;
        TextView title;
    }
}
