package zalrarix.comics.mangameow;

public interface OnPageNavigateListener {
	/**
	 * Go to the given page.
	 */
	void onGotoPage(int page);
	
	/**
	 * Go to first page.
	 */
	void onTopPage();
	
	/**
	 * Go to next page.
	 */
	void onNextPage();
}
