/*
 * Callback that passes an int currentTask value as download processing advances.
 */
package zalrarix.comics.mangameow.event;

public interface OnManagerDownloadProcess {
	public void onProcess(int currentTask);
}
