package zalrarix.comics.mangameow.event;

public interface OnCompletePageDownload {
    /**
     * Reports progress for one chapter: the page just saved and the percent done.
     */
    void onCompletePageDownload(int chapterId, int pageIndex, int percent);
}
