/*
 * Mutable holder filled through its setters and read through its getters; each accessor copies one
 * field as is, so every rule about progress and status is left to the caller.
 */
package zalrarix.comics.mangameow.entry;

/**
 * Holder for one queued chapter: its progress is downloadedIndex out of totalPage, status 0
 * queued, 1 downloading, 2 completed.
 */
public class ChapterDowloadingDb {
	private int columId;
	private int mangaId;
	private int chapterId;
	private int sourceId;
	private String chapterName;
	private String subTitle;
	/**
	 * Progress reads as downloadedIndex of totalPage, e.g. 5 of 20 pages is a quarter done;
	 * neither setter keeps the index within 0 to totalPage.
	 */
	private int downloadedIndex;
	/**
	 * A totalPage of 0 gives no fraction, so progress computed from these fields has to handle it.
	 */
	private int totalPage;
	/**
	 * Any int is accepted; values outside 0 to 2 are not rejected.
	 */
	private int status;
	private int chapterIndex;

	public void setColumId(int columId) {
		this.columId = columId;
	}

	public int getMangaId() {
		return mangaId;
	}

	public void setMangaId(int mangaId) {
		this.mangaId = mangaId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getDownloadedIndex() {
		return downloadedIndex;
	}

	public void setDownloadedIndex(int downloadedIndex) {
		this.downloadedIndex = downloadedIndex;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
}
