/*
 * Argument-free callback for an item-click selection event.
 */
package zalrarix.comics.mangameow.event;

public interface OnItemClickSelected {
	public void onItemClickSelected();
}
