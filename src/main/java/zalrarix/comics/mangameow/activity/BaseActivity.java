package zalrarix.comics.mangameow.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

import zalrarix.comics.mangameow.ui.MainMenu;

/**
 * Base of the app's screens: the left menu behind the toolbar's home button, and the ad banners
 * of the free version.
 */
public abstract class BaseActivity extends AppCompatActivity {

	private PopupWindow leftMenu;
	private boolean isLeftMenuEnabled = true;

	/**
	 * The string resource of the screen's title, or -1 when it has none.
	 */
	protected abstract int getCurrentTitleActivity();

	/**
	 * The toolbar's home button opens and closes MainMenu while the menu is enabled.
	 */
	public void addLeftMenu(Activity activity, Toolbar toolbar) {
		MainMenu menu = new MainMenu(activity);
		menu.showMenu();
		leftMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		leftMenu.setOutsideTouchable(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftMenu.isShowing()) {
					leftMenu.dismiss();
				} else if (isLeftMenuEnabled) {
					leftMenu.showAsDropDown(v);
				}
			}
		});
	}

	public void disableLeftMenu() {
		isLeftMenuEnabled = false;
	}

	public void enableLeftMenu() {
		isLeftMenuEnabled = true;
	}

	/**
	 * The banners show only while the user has not paid.
	 */
	public void handleAdmobAndStartAppBanners(AdView admobBanner, Banner startAppBanner, boolean isPurchased) {
		int visibility = isPurchased ? View.GONE : View.VISIBLE;
		admobBanner.setVisibility(visibility);
		startAppBanner.setVisibility(visibility);
	}

	@Override
	protected void onPause() {
		if (leftMenu != null) {
			leftMenu.dismiss();
		}
		super.onPause();
	}
}
