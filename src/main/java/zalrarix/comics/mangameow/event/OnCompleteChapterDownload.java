/*
 * Callback that receives a DownloadResEntry describing a chapter whose download has finished.
 */
package zalrarix.comics.mangameow.event;

import zalrarix.comics.mangameow.entry.DownloadResEntry;

public interface OnCompleteChapterDownload {
	void finishDownload(DownloadResEntry entry);
}
