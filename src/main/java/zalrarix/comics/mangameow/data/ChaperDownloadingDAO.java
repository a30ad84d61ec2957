/*
 * Tracks download progress per chapter in the chapter_downloading table. Each row holds the owning
 * book, the chapter's name, subtitle and source, the page index reached, the total page count and
 * a status. createChapterDownloading adds a row once per chapter id. updatePageDownloadedIndex,
 * updateChapterTotalPages and updateStatus then change it, each matching on chapter_id. All reads
 * go through cursorToObject, which fills a ChapterDowloadingDb from every projected column. Rows
 * can be removed singly, per book or all at once.
 */
package zalrarix.comics.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import zalrarix.comics.mangameow.MangaMeowApplication;
import zalrarix.comics.mangameow.entry.ChapterDowloadingDb;

import java.util.ArrayList;
import java.util.List;

public class ChaperDownloadingDAO {
	/**
	 * Application context taken from MangaMeowApplication, used here only to open the shared
	 * connection.
	 */
	private Context mContext;

	/**
	 * Projection for all reads. cursorToObject reads each of these ten columns, so a column
	 * dropped here would give index -1 in that mapping.
	 */
	private String[] allColumnChapterDownloadding = { 
			"_id",
			"book_id",
			"chapter_id",
			"chapter_name",
			"page_index",
			"total_page",
			"chapter_index",
			"source_id",
			"chapter_sub",
			"status" };
	
	/**
	 * Takes no argument, unlike the other DAOs, and relies on MangaMeowApplication.getContext()
	 * returning a context before the first construction.
	 */
	public ChaperDownloadingDAO() {
		this.mContext = MangaMeowApplication.getContext();
		IDatabaseConnection.createDBInstance(this.mContext);
	}
	
	/**
	 * Create Chapter Downloading into local database
	 * @param pDownloading ChapterDowloadingDb object
	 * */
	public long createChapterDownloading(ChapterDowloadingDb pDownloading) {
		// Stays -1 when a row for this chapter id already exists or anything throws. The book_id
		// column is filled from getMangaId.
		long i=-1;
		try{
			ChapterDowloadingDb aDownloadding = getChapterDownloading(pDownloading.getChapterId());
			if(aDownloadding==null){
				ContentValues values = new ContentValues();
				values.put("book_id", pDownloading.getMangaId());
				values.put("chapter_id", pDownloading.getChapterId());
				values.put("chapter_name", pDownloading.getChapterName());
				values.put("page_index", pDownloading.getDownloadedIndex());
				values.put("total_page", pDownloading.getTotalPage());
				values.put("chapter_sub", pDownloading.getSubTitle());
				values.put("status", pDownloading.getStatus());
				values.put("chapter_index", pDownloading.getChapterIndex());
				values.put("source_id", pDownloading.getSourceId());

				i = IDatabaseConnection.database.insert("chapter_downloading", null, values);
			}
		} catch(Exception e) {
			e.printStackTrace();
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
			// Removes rows for this chapter id; the id is written into the where clause as text.
			IDatabaseConnection.database.delete("chapter_downloading", "chapter_id = " + chapterId, null);
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Update page index
	 * 
	 * @param chapterId chapter id
	 * @param downloadedIndex downloaded page index
	 */
	public void updatePageDownloadedIndex(int chapterId, int downloadedIndex) {
		try {
		      ContentValues values = new ContentValues();
		      // Overwrites the stored page index rather than adding to it, so passing 12 and then
		      // 10 leaves 10.
		      values.put("page_index", downloadedIndex);
		      IDatabaseConnection.database.update("chapter_downloading", values, 
		    		  "chapter_id=?",
		              new String[] { Integer.toString(chapterId) });
		}catch(Exception e) {
		}
	}
	
	/**
	 * Delete chapter by bookId
	 * 
	 * @param bookId book id
	 */
	public void deleteChapterByBook(long bookId) {
		try {
			// Deletes every chapter row of the given book in one statement.
			IDatabaseConnection.database.delete("chapter_downloading", "book_id = " + bookId, null);
		} catch(Exception e) {
			
		}
	}
	
	
	/**
	 * Delete all record from local database
	 * 
	 */
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete("chapter_downloading", null, null);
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
			// Counts all rows regardless of status; any exception returns 0.
			Cursor cursor=IDatabaseConnection.database.rawQuery("SELECT Count(*) as RowCount FROM chapter_downloading",null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		} catch(Exception e) {
			 
		}
		return count;
	}
	
	/**
	 * Update chapter status
	 * 
	 * @param chapterId chapter id
	 * @param status status
	 */
	public void updateStatus(int chapterId, int status) {
		try {
		      ContentValues values = new ContentValues();
		      values.put("status", status);
		      IDatabaseConnection.database.update("chapter_downloading", values, 
		    		  "chapter_id=?",
		              new String[] { Integer.toString(chapterId) });
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update chapter total pages
	 * 
	 * @param chapterId chapter id
	 * @param totalPage total pages
	 */
	public void updateChapterTotalPages(int chapterId, int totalPage) {
		try {
		      ContentValues values = new ContentValues();
		      values.put("total_page", totalPage);
		      IDatabaseConnection.database.update("chapter_downloading", values, 
		    		  "chapter_id=?",
		              new String[] { Integer.toString(chapterId) });
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public ChapterDowloadingDb getChapterDownloading(int chapterId) {
		ChapterDowloadingDb downDb = null;
		// The query runs outside the try, so its exceptions reach the caller; only the mapping and
		// the close are guarded.
		Cursor cursor = IDatabaseConnection.database.query("chapter_downloading", allColumnChapterDownloadding,
				 "chapter_id=?",
	              new String[] { Integer.toString(chapterId) }, null, null, null);

		cursor.moveToFirst();
		try {
			// Returns the first matching row, or null when the chapter has no row.
			if (!cursor.isAfterLast()) {
				downDb = cursorToObject(cursor);
				cursor.moveToNext();
			}

			cursor.close();
		} catch(Exception e) {
			 
		}
		return downDb;
	}

	public List<ChapterDowloadingDb> getChapterDownloadingByBookId(int bookId) {
		List<ChapterDowloadingDb> chapterList = new ArrayList<ChapterDowloadingDb>();
		// The selection embeds the book id as text, for example "book_id=4" for book 4, with no
		// argument array.
		Cursor cursor = IDatabaseConnection.database.query("chapter_downloading", allColumnChapterDownloadding, 
				"book_id=" + Integer.toString(bookId), null, null, null, null);

		cursor.moveToFirst();
		try {
			while (!cursor.isAfterLast()) {
				ChapterDowloadingDb chapter = cursorToObject(cursor);
				chapterList.add(chapter);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		} catch(Exception e) {
			// Errors while mapping are logged, and the rows gathered so far are still returned.
			Log.e(ChaperDownloadingDAO.class.getName(), "error while get chapter in database", e);
		} 
		return chapterList;
	}
	
	
	public List<ChapterDowloadingDb> getAllChapterDownloading() {
		List<ChapterDowloadingDb> chapterList = new ArrayList<ChapterDowloadingDb>();
		try {
			// The query is inside the try as well, so any failure yields an empty or partial list
			// instead of an exception.
			Cursor cursor = IDatabaseConnection.database.query("chapter_downloading", allColumnChapterDownloadding,
					null, null, null, null, null);
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ChapterDowloadingDb chapter = cursorToObject(cursor);
				chapterList.add(chapter);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		} catch(Exception e) {
		}
		return chapterList;
	}

	/**
	 * @param cursor
	 *            positioned on a chapter downloading row
	 * @return new chapter downloading object
	 */
	private ChapterDowloadingDb cursorToObject(Cursor cursor) {
		
		ChapterDowloadingDb chapter = new ChapterDowloadingDb();
		chapter.setColumId(cursor.getInt(cursor.getColumnIndex("_id")));
		chapter.setMangaId(cursor.getInt(cursor.getColumnIndex("book_id")));
		chapter.setChapterId(cursor.getInt(cursor.getColumnIndex("chapter_id")));
		chapter.setSourceId(cursor.getInt(cursor.getColumnIndex("source_id")));
		chapter.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
		chapter.setSubTitle(cursor.getString(cursor.getColumnIndex("chapter_sub")));
		chapter.setDownloadedIndex(cursor.getInt(cursor.getColumnIndex("page_index")));
		chapter.setTotalPage(cursor.getInt(cursor.getColumnIndex("total_page")));
		chapter.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		chapter.setChapterIndex(cursor.getInt(cursor.getColumnIndex("chapter_index")));
		return chapter;
	}
	
}
