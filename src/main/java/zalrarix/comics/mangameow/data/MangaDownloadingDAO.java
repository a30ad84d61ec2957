package zalrarix.comics.mangameow.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import zalrarix.comics.mangameow.entry.MangaDownloadingDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for "manga_downloading", the download queue: one row per book_id, oldest request
 * first.
 */
public class MangaDownloadingDAO {
	private String[] allColumnMangaDownloading = { 
			"_id",
			"book_id",
			"book_name",
			"author",
			"image_path",
			"chapter_count",
			"source_id",
			"status" };

	public MangaDownloadingDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}

	/**
	 * Queue a manga for download
	 * @param pDownloading MangaDownloadingDb object
	 * @return the new row id, or -1 when the manga is already queued or the insert fails
	 * */
	public long createMangaDownloading(MangaDownloadingDb pDownloading) {
		long i=-1;
		try{
			if(getMangaDownloadingByBookId(pDownloading.getMangaId())==null){
				ContentValues values = new ContentValues();
				values.put("book_id", pDownloading.getMangaId());
				values.put("book_name", pDownloading.getMangaName());
				values.put("author", pDownloading.getAuthor());
				values.put("image_path", pDownloading.getImagePath());
				values.put("chapter_count", pDownloading.getChapterCount());
				values.put("source_id", pDownloading.getSourceId());
				values.put("status", pDownloading.getStatus());

				i = IDatabaseConnection.database.insert("manga_downloading", null, values);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Remove a manga from the queue
	 * 
	 * @param bookId book id
	 */
	public void deleteRow(long bookId) {
		try {
			IDatabaseConnection.database.delete("manga_downloading", "book_id=?",
					new String[] { Long.toString(bookId) });
		} catch(Exception e) {
			
		}
	}

	private MangaDownloadingDb getMangaDownloadingByBookId(int bookId) {
		MangaDownloadingDb downloading = null;
		Cursor cursor = IDatabaseConnection.database.query("manga_downloading", allColumnMangaDownloading,
				"book_id=?", new String[] { Integer.toString(bookId) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			downloading = cursorToObject(cursor);
		}
		cursor.close();
		return downloading;
	}

	/**
	 * Get every queued manga in the order they were queued. Never null: a failed query gives an
	 * empty list.
	 * */
	public List<MangaDownloadingDb> getAllMangaDownloading() {
		List<MangaDownloadingDb> mangaList = new ArrayList<MangaDownloadingDb>();
		try {
			Cursor cursor = IDatabaseConnection.database.query("manga_downloading", allColumnMangaDownloading,
					null, null, null, null, "_id");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				mangaList.add(cursorToObject(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch(Exception e) {
		}
		return mangaList;
	}

	/**
	 * @param cursor positioned on a manga downloading row
	 * @return new manga downloading object
	 */
	private MangaDownloadingDb cursorToObject(Cursor cursor) {
		MangaDownloadingDb manga = new MangaDownloadingDb();
		manga.setMangaId(cursor.getInt(cursor.getColumnIndex("book_id")));
		manga.setMangaName(cursor.getString(cursor.getColumnIndex("book_name")));
		manga.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
		manga.setImagePath(cursor.getString(cursor.getColumnIndex("image_path")));
		manga.setChapterCount(cursor.getInt(cursor.getColumnIndex("chapter_count")));
		manga.setSourceId(cursor.getInt(cursor.getColumnIndex("source_id")));
		manga.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return manga;
	}
}
