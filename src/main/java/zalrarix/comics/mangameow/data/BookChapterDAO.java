/*
 * Stores and reads chapter rows of the book_chapter table through the static database handle that
 * the constructor opens via IDatabaseConnection. createBookChapter first calls
 * getBookChapterByChapterId and writes only when that returns null, so rows stay unique per
 * chapter id. Status changes go through updateStatus. getAllChapterDownloadByBookId later selects
 * a book's rows whose status is 2 and maps them to ChapterEntry objects rather than BookChapterDb.
 * A DAO must be constructed before any query runs, because the static database field stays null
 * until createDBInstance is called.
 */
package zalrarix.comics.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import zalrarix.comics.mangameow.entry.BookChapterDb;
import zalrarix.comics.mangameow.entry.ChapterEntry;

import java.util.ArrayList;
import java.util.List;

public class BookChapterDAO{

	/**
	 * Projection used by getBookChapterByChapterId. cursorToObject reads exactly these six
	 * columns, so the chapter_name and chapter_sub values written by createBookChapter are not
	 * loaded into BookChapterDb.
	 */
	private String[] allColumnBookChapters = { 
			"_id",
			"book_id",
			"chapter_id",
			"chapter_index",
			"chapter_page",
			"status" };
	
	/**
	 * Projection for getAllChapterDownloadByBookId. It must hold every column cursorToObjectView
	 * reads, because getColumnIndex returns -1 for a column the cursor lacks.
	 */
	private String[] allColumnBookChapterDownloadViews = { 
			"_id",
			"book_id",
			"chapter_id",
			"chapter_sub",
			"chapter_index",
			"chapter_name",
			"status" };

	/**
	 * Opens the shared connection only on the first DAO construction in the process; later calls
	 * keep the existing handle.
	 */
	public BookChapterDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}
	

	/**
	 * Create Book Chapter into local database
	 * @param pBookChapter BookChapterDb object
	 * */
	public long createBookChapter(BookChapterDb pBookChapter) {
		// Stays -1 when a row with this chapter id already exists or any step throws; otherwise it
		// holds the row id returned by insert. For example, a second call for chapter id 7 returns
		// -1 and writes nothing.
		long i=-1;
		try{
			BookChapterDb aBookChapter = getBookChapterByChapterId(pBookChapter.getChapterId());
			if(aBookChapter==null){
				
				ContentValues values = new ContentValues();
				values.put("book_id", pBookChapter.getBookId());
				values.put("chapter_id", pBookChapter.getChapterId());
				values.put("chapter_index", pBookChapter.getChapterIndex());
				values.put("chapter_page", pBookChapter.getChapterPage());
				values.put("chapter_name", pBookChapter.getName());
				values.put("chapter_sub", pBookChapter.getSubTitle());
				values.put("status", pBookChapter.getStatus());

				i = IDatabaseConnection.database.insert("book_chapter", null, values);
			}
		} catch(Exception e) {
			
		}
		return i;
	}
	
	/**
	 * Delete chapter from local database
	 * 
	 * @param chapterId chapter id
	 */
	public void deleteRow(long chapterId) {
		try {
			// Removes every row whose chapter_id equals the given value; the id is written into
			// the where clause as text.
			IDatabaseConnection.database.delete("book_chapter", "chapter_id = " + chapterId, null);
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Delete all record in local database
	 * 
	 */
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete("book_chapter", null, null);
		} catch(Exception e) {
			
		}
	}
	
	
	/**
	 * Update status of chapter from local database
	 * 
	 * @param chapterId chapter id
	 */
	public void updateStatus(int chapterId, int status) {
		try {
		      ContentValues values = new ContentValues();
		      values.put("status", status);
		      // Sets status on all rows with this chapter id. When none match, nothing changes and
		      // no error is raised.
		      IDatabaseConnection.database.update("book_chapter", values, 
		    		  "chapter_id=?",
		              new String[] { Integer.toString(chapterId) });
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Get chapter by chapter id
	 * 
	 * @param chapterId chapter id
	 * @return BookChapterDb
	 */
	public BookChapterDb getBookChapterByChapterId(int chapterId) {
		BookChapterDb bookChapter = null;
		Cursor cursor = IDatabaseConnection.database.query("book_chapter", this.allColumnBookChapters,
				"chapter_id=?",
	              new String[] { Integer.toString(chapterId) }, null, null, null);
		// Only the first matching row is mapped. With no match the cursor is already past the last
		// row, so null is returned.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			bookChapter = cursorToObject(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return bookChapter;
	}
	
	
	/**
	 * Get all chapter
	 * 
	 * @param bookId book id
	 * */
	public List<ChapterEntry> getAllChapterDownloadByBookId(int bookId) {
		List<ChapterEntry> chapterList = new ArrayList<ChapterEntry>();
		// Selects this book's rows whose status is 2; for book 5 the arguments are "5" and "2".
		Cursor cursor = IDatabaseConnection.database.query("book_chapter", this.allColumnBookChapterDownloadViews, 
				"book_id=? AND status=?",
	              new String[] { Integer.toString(bookId), Integer.toString(2) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ChapterEntry chapter = cursorToObjectView(cursor);
			chapterList.add(chapter);
			cursor.moveToNext();
		}
		cursor.close();

		return chapterList;
	}
	
	/**
	 * @param cursor
	 *            positioned on a chapter row
	 * @return new chapter entry
	 */
	private ChapterEntry cursorToObjectView(Cursor cursor) {
		
		ChapterEntry chapter = new ChapterEntry();
		chapter.id = cursor.getInt(cursor.getColumnIndex("chapter_id"));
		chapter.name = cursor.getString(cursor.getColumnIndex("chapter_name"));
		chapter.subTitle = cursor.getString(cursor.getColumnIndex("chapter_sub"));
		chapter.number = cursor.getInt(cursor.getColumnIndex("chapter_index"));
		return chapter;
	}

	/**
	 * @param cursor
	 *            positioned on a chapter row
	 * @return new chapter object
	 */
	private BookChapterDb cursorToObject(Cursor cursor) {
		
		BookChapterDb bookChapter = new BookChapterDb();
		bookChapter.setColumnId(cursor.getInt(cursor.getColumnIndex("_id")));
		bookChapter.setBookId(cursor.getInt(cursor.getColumnIndex("book_id")));
		bookChapter.setChapterId(cursor.getInt(cursor.getColumnIndex("chapter_id")));
		bookChapter.setChapterIndex(cursor.getInt(cursor.getColumnIndex("chapter_index")));
		bookChapter.setChapterPage(cursor.getString(cursor.getColumnIndex("chapter_page")));
		bookChapter.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return bookChapter;
	}
}
