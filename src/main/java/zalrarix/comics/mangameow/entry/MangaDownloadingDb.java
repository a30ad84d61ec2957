/*
 * Mutable holder filled field by field through setters and read back unchanged through getters,
 * with no checks or conversion.
 */
package zalrarix.comics.mangameow.entry;

/**
 * Holder for one manga in the download queue, with what the downloading list shows.
 */
public class MangaDownloadingDb {
	private int mangaId;
	private String mangaName;
	private String author;
	/**
	 * Stored as a plain string; nothing here checks that it names an existing file.
	 */
	private String imagePath;
	/**
	 * Set on its own, so it holds whatever count the caller supplied rather than one derived from
	 * stored chapters.
	 */
	private int chapterCount;
	private int sourceId;
	private int status;

	public int getMangaId() {
		return mangaId;
	}

	public void setMangaId(int mangaId) {
		this.mangaId = mangaId;
	}

	public String getMangaName() {
		return mangaName;
	}

	public void setMangaName(String mangaName) {
		this.mangaName = mangaName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
