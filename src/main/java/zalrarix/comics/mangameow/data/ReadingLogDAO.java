package zalrarix.comics.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import zalrarix.comics.mangameow.entry.ReadingLogDb;

/**
 * Data access for "reading_log": one row per chapter_id, status 0 while reading, 1 once read.
 */
public class ReadingLogDAO {

	public ReadingLogDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}

	/**
	 * Log a chapter as opened. A chapter already logged keeps its row and status.
	 * @param pReadingLog ReadingLogDb object
	 * @return the new row id, or -1 when the chapter is already logged or the insert fails
	 * */
	public long createReadingLog(ReadingLogDb pReadingLog) {
		long i=-1;
		try{
			if(getStatusByChapterId(pReadingLog.getChapterId())==-1){
				ContentValues values = new ContentValues();
				values.put("book_id", pReadingLog.getBookId());
				values.put("chapter_id", pReadingLog.getChapterId());
				values.put("status", pReadingLog.getStatus());

				i = IDatabaseConnection.database.insert("reading_log", null, values);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Update the reading status of a chapter
	 * 
	 * @param chapterId chapter id
	 * @param status 0 reading, 1 read
	 */
	public void updateStatus(int chapterId, int status) {
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			IDatabaseConnection.database.update("reading_log", values,
					"chapter_id=?", new String[] { Integer.toString(chapterId) });
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param chapterId chapter id
	 * @return the chapter's status (0 reading, 1 read), or -1 when it was never opened
	 */
	public int getStatusByChapterId(int chapterId) {
		int status = -1;
		Cursor cursor = IDatabaseConnection.database.query("reading_log", new String[] { "status" },
				"chapter_id=?", new String[] { Integer.toString(chapterId) }, null, null, null);
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}
}
