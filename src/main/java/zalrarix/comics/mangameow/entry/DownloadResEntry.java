/*
 * Mutable holder describing one downloaded chapter: the manga and source ids, the chapter id,
 * display name and subtitle, the manga name, and a chapter index. It is the argument type of
 * OnCompleteChapterDownload.finishDownload, so all of these values travel together in that
 * callback.
 */
package zalrarix.comics.mangameow.entry;

public class DownloadResEntry {

	private int mangaId;
	private int sourceId;
	/**
	 * chapterId and chapterIndex are independent ints; setting one never changes the other, so a
	 * caller that needs both must set both.
	 */
	private int chapterId;
	private String chapterName;
	private String subTitle;
	private String mangaName;
	private int chapterIndex;
	
	public int getMangaId() {
		return mangaId;
	}
	public void setMangaId(int mangaId) {
		this.mangaId = mangaId;
	}
	public int getSourceId() {
		return sourceId;
	}
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
	public int getChapterId() {
		return chapterId;
	}
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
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
	public String getMangaName() {
		return mangaName;
	}
	public void setMangaName(String mangaName) {
		this.mangaName = mangaName;
	}
	public int getChapterIndex() {
		return chapterIndex;
	}
	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
	
}
