/*
 * Builds a slide-out menu panel by inflating main_menu into this layout and reading the items from
 * the R.menu.main resource into SlideMenuItem objects. It shows them in a ListView through
 * MainMenuAdapter and, on a click, starts the activity that matches the item's id. The constructor
 * that takes attributes calls showMenu itself; the one-argument constructor does not, so showMenu
 * must be called afterwards for the list to appear. Exceptions thrown during inflation and in
 * showMenu are swallowed, and the font stays null, so rows keep their default typeface.
 */
package zalrarix.comics.mangameow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import zalrarix.comics.mangameow.R;
import zalrarix.comics.mangameow.activity.CatalogActivity;
import zalrarix.comics.mangameow.activity.DownloadingActivity;
import zalrarix.comics.mangameow.activity.FavoriteActivity;
import zalrarix.comics.mangameow.activity.LibraryActivity;
import zalrarix.comics.mangameow.activity.PurchaseActivity;
import zalrarix.comics.mangameow.activity.RecentActivity;
import zalrarix.comics.mangameow.activity.SettingActivity;
import zalrarix.comics.mangameow.activity.SupportedWebsiteActivity;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends LinearLayout implements AdapterView.OnItemClickListener {

  private List<SlideMenuItem> menuItems;
  private ListView listMenu;
  private Typeface font = null;
  /**
   * Holds the result of inflate, which is this layout itself because attachToRoot is true. It
   * stays null if inflation throws, and then the findViewById call in showMenu throws and is
   * swallowed.
   */
  View view;

  private Context act;

  public MainMenu(Context context) {
	  super(context);
	  act = context;
	  LayoutInflater inflater = (LayoutInflater) act.getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
	  try{
	  view = inflater.inflate(R.layout.main_menu, this, true);
	  }
	  catch (Exception e) {
		
	  }
	  
  }
  
  public MainMenu(Context context,AttributeSet attrs) {
	  super(context, attrs);
	  act = context;
	  LayoutInflater inflater = (LayoutInflater) act.getSystemService(
		        Context.LAYOUT_INFLATER_SERVICE);
	  try{
	  view = inflater.inflate(R.layout.main_menu, this, true);
	  }
	  catch (Exception e) {
		
	  }
	  showMenu();
  }

  /**
   * parseXml runs first because the adapter is built from the menuItems list that it fills.
   */
  public void showMenu(){
	  int menu_resid = R.menu.main;
	  try{
	      parseXml(menu_resid);
	      listMenu = (ListView) view.findViewById(R.id.listMenu);
	      MainMenuAdapter adapter = new MainMenuAdapter(act, menuItems, font);
	      listMenu.setAdapter(adapter);
	      listMenu.setOnItemClickListener(this);
	  } catch (Exception e){}
	  
  }
  /**
   * Parses the menu xml resource into menu items.
   */
  private void parseXml(int menuRes) {
    // A fresh list on every call, so calling showMenu again replaces the items instead of adding
    // to them.
    menuItems = new ArrayList<SlideMenuItem>();
    if (menuRes != 0) {
      // The resource parser is closed by try-with-resources, even when parsing stops on an
      // exception.
      try (XmlResourceParser xpp = act.getResources().getXml(menuRes)) {
        // Advancing once moves past the start-of-document event before the loop reads event types.
        xpp.next();
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

          if(eventType == XmlPullParser.START_TAG) {
            String elemName = xpp.getName();
            // Only item tags make entries. Resource references arrive as "@" followed by a decimal
            // id, so "@123" becomes the id 123.
            if(elemName.equals("item")) {
              String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
              String iconId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "icon");
              String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
              SlideMenuItem item = new SlideMenuItem();
              // The id attribute is required: if it is missing, replace throws, the catch logs it,
              // and parsing stops with the items read so far.
              item.setId(Integer.valueOf(resId.replace("@", "")));
              // The icon is optional; an item without one keeps whatever icon SlideMenuItem
              // defaults to.
              if (iconId != null)
                item.setIcon(act.getResources().getDrawable(Integer.valueOf(iconId.replace("@", ""))));
              item.setLabel(resourceIdToString(textId));

              menuItems.add(item);
            }
          }
          eventType = xpp.next();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  private String resourceIdToString(String resource) {
    if (resource.contains("@")) {
      String s = resource.replace("@", "");
      int id = Integer.valueOf(s);
      return act.getResources().getString(id);
    } else
      return resource;
  }

  
@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	// The switch uses the item's stored id, not the position, so reordering the menu resource does
	// not change where each item leads; unknown ids do nothing.
	switch (menuItems.get(position).getId()) {
	case R.id.menu_catalog:
		Intent cataglog_intent = new Intent(act, CatalogActivity.class);
		// REORDER_TO_FRONT brings an existing instance of the activity forward instead of creating
		// another. The Favorite case sets no flag, so each click there starts a new instance.
		cataglog_intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(cataglog_intent);
		break;
	case R.id.menu_favorite:
		Intent fav_intent = new Intent(act, FavoriteActivity.class);
		act.startActivity(fav_intent);
		break;
	case R.id.menu_library:
		Intent library_intent = new Intent(act, LibraryActivity.class);
		library_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(library_intent);
		break;
	case R.id.menu_recent:
		Intent rec_intent = new Intent(act, RecentActivity.class);
		rec_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(rec_intent);
		break;
	case R.id.menu_downloading:
		Intent download_intent = new Intent(act, DownloadingActivity.class);
		download_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(download_intent);
		break;
	case R.id.menu_setting:
		Intent setting_intent = new Intent(act, SettingActivity.class);
		setting_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(setting_intent);
		break;
	case R.id.menu_supported_websites:
		Intent websites_intent = new Intent(act, SupportedWebsiteActivity.class);
		websites_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(websites_intent);
		break;
	case R.id.menu_purchase:
		Intent purchase_intent = new Intent(act, PurchaseActivity.class);
		purchase_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(purchase_intent);
		break;

	default:
		break;
	}
}
  

}
