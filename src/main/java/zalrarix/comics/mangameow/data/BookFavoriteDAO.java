/*
 * Keeps one book_favorite row per book id, holding the stored book content and a status, using the
 * static database handle opened by the constructor. createBookFavorite looks the book up with
 * getBookFavoriteByBookId and inserts only when nothing is found. cursorToObject turns each result
 * row into a BookFavoriteDb for both the single-row and the list query.
 */
package zalrarix.comics.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import zalrarix.comics.mangameow.entry.BookFavoriteDb;

import java.util.ArrayList;
import java.util.List;

public class BookFavoriteDAO{

	private String[] allColumnBookFavorite = { 
			"_id",
			"book_id",
			"book_content",
			"status" };
	

	public BookFavoriteDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}
	

	/**
	 * Create Book Favorite into local database
	 * @param favorite BookFavoriteDb object
	 * */
	public long createBookFavorite(BookFavoriteDb favorite) {
		// Remains -1 if the book already has a row or if the lookup or insert throws. The lookup's
		// exceptions are caught here, although getBookFavoriteByBookId itself does not catch them.
		long i=-1;
		try{
			BookFavoriteDb aFavorite = getBookFavoriteByBookId(favorite.getBookId());
			if(aFavorite==null){
				
				ContentValues values = new ContentValues();
				values.put("book_id", favorite.getBookId());
				values.put("book_content", favorite.getBookContent());
				values.put("status", favorite.getStatus());

				i = IDatabaseConnection.database.insert("book_favorite", null, values);
			}
		} catch(Exception e) {
			
		}
		return i;
	}
	
	/**
	 * Delete favorite from local database
	 * 
	 * @param bookId book id
	 */
	public void deleteRow(long bookId) {
		try {
			// Deletes all favorite rows for this book id, which is written into the where clause
			// as text.
			IDatabaseConnection.database.delete("book_favorite", "book_id = " + bookId, null);
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Get the number of book favorites
	 * 
	 */
	public int getCountFavorites() {
		int num=0;
		try  {
			
			String query = "select count(*) as NumRow from book_favorite";
			 
			// Yields one row with the count in column 0, read below. Any exception leaves the
			// result at 0.
			Cursor cursor = IDatabaseConnection.database.rawQuery(query, null);
             
            cursor.moveToFirst();
            num = cursor.getInt(0);
            
		} catch(Exception e) {
			
		}
		return num;
	}
	
	
	/**
	 * Delete all record from local database
	 * 
	 */
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete("book_favorite", null, null);
		} catch(Exception e) {
			
		}
		
	}

	public BookFavoriteDb getBookFavoriteByBookId(int id) {
		BookFavoriteDb bookDb = null;
		Cursor cursor = IDatabaseConnection.database.query("book_favorite", this.allColumnBookFavorite,
				"book_id=?",
	              new String[] { Integer.toString(id) }, null, null, null);
		// Only the first row for this book is mapped; null means the book has no favorite row.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			bookDb = cursorToObject(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return bookDb;
	}
	
	/**
	 * Get all book favorite
	 * 
	 * */
	public List<BookFavoriteDb> getAllBookFavorite() {
		List<BookFavoriteDb> bookList = new ArrayList<BookFavoriteDb>();
		// No selection is given, so every favorite row is returned.
		Cursor cursor = IDatabaseConnection.database.query("book_favorite", this.allColumnBookFavorite, 
				null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookFavoriteDb bFav = cursorToObject(cursor);
			bookList.add(bFav);
			cursor.moveToNext();
		}
		cursor.close();
		return bookList;
	}
	
	
	

	/**
	 * @param cursor
	 *            positioned on a favorite row
	 * @return new favorite object
	 */
	private BookFavoriteDb cursorToObject(Cursor cursor) {
		
		BookFavoriteDb bFav = new BookFavoriteDb();
		bFav.setColumId(cursor.getInt(cursor.getColumnIndex("_id")));
		bFav.setBookId(cursor.getInt(cursor.getColumnIndex("book_id")));
		bFav.setBookContent(cursor.getString(cursor.getColumnIndex("book_content")));
		bFav.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return bFav;
	}
}
