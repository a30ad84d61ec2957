/*
 * Plain mutable holder for one favorite-book row: an int row key, the book's id, its content
 * stored as text, and an int status. Callers read and write each value through the matching getter
 * and setter.
 */
package zalrarix.comics.mangameow.entry;

public class BookFavoriteDb {
	private int columId;
	private int bookId;
	/**
	 * The book content is kept as a single String, so any structured form of it must be rebuilt by
	 * whoever reads it.
	 */
	private String bookContent;
	private int status;
	
	public int getColumId() {
		return columId;
	}
	public void setColumId(int columId) {
		this.columId = columId;
	}
	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public String getBookContent() {
		return bookContent;
	}
	public void setBookContent(String bookContent) {
		this.bookContent = bookContent;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
}
