/*
 * Renders the slide menu rows from a list of SlideMenuItem, giving each row its label, optional
 * typeface and icon. Every call inflates a new row and reads the HAS_USER_PAID preference, and
 * when that flag is true the last row is hidden. The context must be an Activity because getView
 * casts it to reach the layout inflater.
 */
package zalrarix.comics.mangameow.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.util.Def;

import java.util.List;

public class MainMenuAdapter extends ArrayAdapter<SlideMenuItem>{

  Context act;
  List<SlideMenuItem> menuItems;
  Typeface itemFont;

  @Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public SlideMenuItem getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
  
  public MainMenuAdapter(Context context, List<SlideMenuItem> items, Typeface font) {
    super(context, R.id.menu_label, items);
    act = context;
    menuItems = items;
    itemFont = font;
  }

  /**
   * The recycled view argument is ignored, so each call inflates a new row and a hidden row never
   * comes back as a visible one.
   */
  public View getView(int position, View view, ViewGroup parent){
    View rowView = ((Activity)act).getLayoutInflater().inflate(R.layout.slidemenu_listitem, null);
    TextView label = (TextView) rowView.findViewById(R.id.menu_label);
    if (itemFont != null)
        label.setTypeface(itemFont);
    ImageView icon = (ImageView) rowView.findViewById(R.id.menu_icon);
    // The tag marks the row with its position, for example "MenuItem3" for the fourth row.
    rowView.setTag("MenuItem" + position);
    
    String s = menuItems.get(position).getLabel();
    
	label.setText(s);
    icon.setImageDrawable(menuItems.get(position).getIcon());
    
    // The preference is read on each call, so a change in payment state shows the next time the
    // rows are drawn.
    SharedPreferences preferences = act.getSharedPreferences(Def.SHARE_REF_NAME, 0);
	boolean hasPaid = preferences.getBoolean("HAS_USER_PAID", false);
	
	// the last item (purchase) is hidden once the user has paid
	if(hasPaid && position == menuItems.size()-1)
	{
		rowView.setVisibility(View.GONE);
	}
	
    return rowView;
  }
}
