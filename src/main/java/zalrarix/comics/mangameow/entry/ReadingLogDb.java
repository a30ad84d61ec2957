package zalrarix.comics.mangameow.entry;

/**
 * Holder for one reading-log row: status 0 while the chapter is being read, 1 once read.
 */
public class ReadingLogDb {
	private int bookId;
	private int chapterId;
	private int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
