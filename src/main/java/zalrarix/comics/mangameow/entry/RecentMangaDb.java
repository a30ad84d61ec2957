/*
 * Mutable holder for a recently read manga row: the row key, the manga id, the detail as a String,
 * the last chapter id and page index, and the read time. The Date getter and setter store and
 * return the same reference, so changing a Date after passing it to setReadDate also changes the
 * stored value.
 */
package zalrarix.comics.mangameow.entry;

import java.util.Date;

public class RecentMangaDb {
	private int columnId;
	private int mangaId;
	private String mangaDetail;
	
	private int chapterRecentId;
	private int pageRecentIndex;
	private Date readDate;

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public int getMangaId() {
		return mangaId;
	}

	public void setMangaId(int mangaId) {
		this.mangaId = mangaId;
	}

	public String getMangaDetail() {
		return mangaDetail;
	}

	public void setMangaDetail(String mangaDetail) {
		this.mangaDetail = mangaDetail;
	}

	public int getChapterRecentId() {
		return chapterRecentId;
	}

	public void setChapterRecentId(int chapterRecentId) {
		this.chapterRecentId = chapterRecentId;
	}

	public int getPageRecentIndex() {
		return pageRecentIndex;
	}

	public void setPageRecentIndex(int pageRecentIndex) {
		this.pageRecentIndex = pageRecentIndex;
	}

	public Date getReadDate() {
		return readDate;
	}

	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}
	
	


	
}
