package zalrarix.comics.mangameow.event;

public interface OnCompletePageDownload {
    /**
     * Reports progress for one chapter as page out of total.
     */
    void onCompletePageDownload(int chapterId, int page, int total);
}
