package zalrarix.comics.mangameow.ui;

/**
 * Reports the newly selected tab by its index, given as i.
 */
public interface OnTabChangedListener {
	public void onTabChanged(int i);
}
