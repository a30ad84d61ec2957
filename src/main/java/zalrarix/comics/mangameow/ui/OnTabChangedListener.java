package zalrarix.comics.mangameow.ui;

/**
 * Reports the newly selected tab by its index.
 */
public interface OnTabChangedListener {
	public void onTabChanged(int position);
}
