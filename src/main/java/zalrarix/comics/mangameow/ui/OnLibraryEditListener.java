/*
 * Callbacks for entering library edit mode and deleting selected entries.
 */
package zalrarix.comics.mangameow.ui;

public interface OnLibraryEditListener {
	public void onOpenEditMode();
	public void onDeleteSelected();
}
