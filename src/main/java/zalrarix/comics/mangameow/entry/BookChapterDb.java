/*
 * Mutable holder with a no-argument constructor: a row is built by calling the setters one by one
 * and read back through the getters, which return the fields unchanged without any check or
 * conversion.
 */
package zalrarix.comics.mangameow.entry;

/**
 * Holder for one stored chapter row: the chapter's page list as JSON, its name, subtitle and
 * status (2 once downloaded).
 */
public class BookChapterDb {
	private int columnId;
	private int bookId;
	private int chapterId;
	private int chapterIndex;
	/**
	 * Raw JSON text; nothing here parses it, so null or malformed input is kept exactly as given.
	 */
	private String chapterPage;
	private String name;
	private String subTitle;
	/**
	 * The setter accepts any int, so values other than 2 pass through unchecked.
	 */
	private int status;

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapterPage() {
		return chapterPage;
	}

	public void setChapterPage(String chapterPage) {
		this.chapterPage = chapterPage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
