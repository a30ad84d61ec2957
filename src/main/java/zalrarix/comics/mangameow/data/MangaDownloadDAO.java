/*
 * Records manga for download in the manga_download table, one row per book id with the stored book
 * content and a status. createMangaDownload checks getMangaDownloadByBookId first and inserts only
 * when no row exists. updateStatus and deleteRow then address the row by book_id. The database
 * handle is the static one opened by the constructor through IDatabaseConnection.
 */
package zalrarix.comics.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import zalrarix.comics.mangameow.entry.MangaDownloadDb;

import java.util.ArrayList;
import java.util.List;

public class MangaDownloadDAO{
	private String[] allColumnMangaDownload = { 
			"_id",
			"book_id",
			"book_content",
			"status" };
	
	public MangaDownloadDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}
	
	

	/**
	 * Create Book Download request into local database
	 * @param mangaDownload MangaDownloadDb object
	 * */
	public long createMangaDownload(MangaDownloadDb mangaDownload) {
		// Left at -1 when this manga already has a row or anything throws; otherwise it holds the
		// new row id.
		long i=-1;
		try{
			MangaDownloadDb aMangaDetail = getMangaDownloadByBookId(mangaDownload.getManagaId());
			if(aMangaDetail==null){
				
				ContentValues values = new ContentValues();
				values.put("book_id", mangaDownload.getManagaId());
				values.put("book_content", mangaDownload.getManagaDetail());
				values.put("status", mangaDownload.getStatus());

				i = IDatabaseConnection.database.insert("manga_download", null, values);
			}
		} catch(Exception e) {
			
		}
		return i;
	}
	
	
	/**
	 * Delete book from local database
	 * 
	 * @param bookId book id
	 */
	public void deleteRow(long bookId) {
		try {
			// Deletes rows for this book id, which is written into the where clause as text.
			IDatabaseConnection.database.delete("manga_download",  "book_id = " + bookId, null);
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Delete all record from local database
	 * 
	 */
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete("manga_download", null, null);
		} catch(Exception e) {
			
		}
		
	}
	
	/**
	 * Get total row
	 * 
	 */
	public int getTotalRow() {
		int count = 0;
		try {
			// Counts every row of manga_download; any exception returns 0.
			Cursor cursor=IDatabaseConnection.database.rawQuery("SELECT Count(*) as RowCount FROM manga_download", null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		} catch(Exception e) {
			 
		}
		return count;
	}
	
	
	/**
	 * Update book status
	 * 
	 * @param bookId book id
	 * @param status status
	 */
	public void updateStatus(int bookId, int status) {
		try {
		      ContentValues values = new ContentValues();
		      values.put("status", status);
		      // Matches on book_id, so every row of that book takes the new status; when no row
		      // matches, nothing changes.
		      IDatabaseConnection.database.update("manga_download", values, 
		    		  "book_id=?",
		              new String[] { Integer.toString(bookId) });
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Get book download by book id
	 * 
	 * */
	public MangaDownloadDb getMangaDownloadByBookId(int bookId) {
		MangaDownloadDb bookDb = null;
		Cursor cursor = IDatabaseConnection.database.query("manga_download", this.allColumnMangaDownload, 
				"book_id=?",
	              new String[] { Integer.toString(bookId) }, null, null, null);
		// Maps only the first row and gives null when the book has no download row. Query
		// exceptions are not caught in this method.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			bookDb = cursorToObject(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return bookDb;
	}
	
	
	/**
	 * Get all manga detail
	 * 
	 * */
	public List<MangaDownloadDb> getAllMangaDownload() {
		List<MangaDownloadDb> mangaList = new ArrayList<MangaDownloadDb>();
		try {
			// The query and the mapping both sit in the try, so a failure returns whatever was
			// collected, possibly an empty list.
			Cursor cursor = IDatabaseConnection.database.query("manga_download", this.allColumnMangaDownload, 
					null, null, null, null, null);
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MangaDownloadDb detail = cursorToObject(cursor);
				mangaList.add(detail);
				cursor.moveToNext();
			}
	
			cursor.close();
		} catch(Exception e) {
			
		}
		return mangaList;
	}
	
	

	/**
	 * @param cursor positioned on a manga download row
	 * @return new manga download object
	 */
	private MangaDownloadDb cursorToObject(Cursor cursor) {
		// Column names read here must stay within allColumnMangaDownload, since the cursor
		// contains only the projected columns.
		MangaDownloadDb mDetail = new MangaDownloadDb();
		mDetail.setColumId(cursor.getInt(cursor.getColumnIndex("_id")));
		mDetail.setManagaId(cursor.getInt(cursor.getColumnIndex("book_id")));
		mDetail.setManagaDetail(cursor.getString(cursor.getColumnIndex("book_content")));
		mDetail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return mDetail;
	}
}
