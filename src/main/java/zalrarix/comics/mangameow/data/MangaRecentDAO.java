package zalrarix.comics.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import zalrarix.comics.mangameow.entry.RecentMangaDb;
import zalrarix.comics.mangameow.util.ApplicationParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for "manga_recent": one row per book_id with the chapter and page to resume at.
 * read_date is stored as milliseconds since the epoch, so it sorts in time order.
 */
public class MangaRecentDAO {
	private String[] allColumnMangaRecent = { 
			"_id",
			"book_id",
			"book_content",
			"chapter_id",
			"page_index",
			"read_date" };

	public MangaRecentDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}

	/**
	 * Record a manga as recently read. The list then keeps the ApplicationParams.totalRecentItem
	 * mangas read most recently, dropping the ones read longest ago; the manga recorded here is
	 * always kept.
	 * @param recent RecentMangaDb object
	 * @return the new row id, or -1 when the insert fails
	 * */
	public long createMangaRecent(RecentMangaDb recent) {
		long i=-1;
		try{
			ContentValues values = new ContentValues();
			values.put("book_id", recent.getMangaId());
			values.put("book_content", recent.getMangaDetail());
			values.put("chapter_id", recent.getChapterRecentId());
			values.put("page_index", recent.getPageRecentIndex());
			values.put("read_date", recent.getReadDate().getTime());

			i = IDatabaseConnection.database.insert("manga_recent", null, values);
			IDatabaseConnection.database.execSQL("DELETE FROM manga_recent WHERE book_id<>? AND _id NOT IN "
					+ "(SELECT _id FROM manga_recent ORDER BY read_date DESC LIMIT ?)",
					new Object[] { recent.getMangaId(), ApplicationParams.totalRecentItem });
		} catch(Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Update the chapter, page and read date of a manga's recent entry
	 * 
	 * @param recent RecentMangaDb object, matched by its manga id
	 */
	public void updateRecentManga(RecentMangaDb recent) {
		try {
			ContentValues values = new ContentValues();
			values.put("chapter_id", recent.getChapterRecentId());
			values.put("page_index", recent.getPageRecentIndex());
			values.put("read_date", recent.getReadDate().getTime());
			IDatabaseConnection.database.update("manga_recent", values,
					"book_id=?", new String[] { Integer.toString(recent.getMangaId()) });
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete a manga's recent entry
	 * 
	 * @param bookId book id
	 */
	public void deleteRow(long bookId) {
		try {
			IDatabaseConnection.database.delete("manga_recent", "book_id=?",
					new String[] { Long.toString(bookId) });
		} catch(Exception e) {
			
		}
	}

	/**
	 * Delete all record from local database
	 * 
	 */
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete("manga_recent", null, null);
		} catch(Exception e) {
			
		}
	}

	/**
	 * @param bookId book id
	 * @return the manga's recent entry, or null when it has none
	 */
	public RecentMangaDb getMangaRecentByBookId(int bookId) {
		RecentMangaDb recent = null;
		Cursor cursor = IDatabaseConnection.database.query("manga_recent", allColumnMangaRecent,
				"book_id=?", new String[] { Integer.toString(bookId) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			recent = cursorToObject(cursor);
		}
		cursor.close();
		return recent;
	}

	/**
	 * Get every recent entry, read longest ago first (RecentActivity reverses it to show the
	 * newest first).
	 * */
	public List<RecentMangaDb> getAllRecentManga() {
		List<RecentMangaDb> recentList = new ArrayList<RecentMangaDb>();
		Cursor cursor = IDatabaseConnection.database.query("manga_recent", allColumnMangaRecent,
				null, null, null, null, "read_date");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			recentList.add(cursorToObject(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return recentList;
	}

	/**
	 * @param cursor positioned on a recent row
	 * @return new recent object
	 */
	private RecentMangaDb cursorToObject(Cursor cursor) {
		RecentMangaDb recent = new RecentMangaDb();
		recent.setColumnId(cursor.getInt(cursor.getColumnIndex("_id")));
		recent.setMangaId(cursor.getInt(cursor.getColumnIndex("book_id")));
		recent.setMangaDetail(cursor.getString(cursor.getColumnIndex("book_content")));
		recent.setChapterRecentId(cursor.getInt(cursor.getColumnIndex("chapter_id")));
		recent.setPageRecentIndex(cursor.getInt(cursor.getColumnIndex("page_index")));
		recent.setReadDate(new Date(cursor.getLong(cursor.getColumnIndex("read_date"))));
		return recent;
	}
}
