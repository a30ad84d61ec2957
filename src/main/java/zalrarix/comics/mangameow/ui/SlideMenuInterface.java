/*
 * Holds the callback that reports a clicked slide-menu item's id.
 */
package zalrarix.comics.mangameow.ui;

public interface SlideMenuInterface {

  public interface OnSlideMenuItemClickListener {
    void onSlideMenuItemClick(int itemId);
  }

}
