package zalrarix.comics.mangameow.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates the tables every DAO reads and writes.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mangameow.db";
	private static final int DATABASE_VERSION = 1;

	private static final String[] TABLES = {
			"book_chapter", "book_favorite", "chapter_downloading", "manga_download",
			"manga_downloading", "manga_recent", "reading_log" };

	private static final String[] CREATE_TABLES = {
			"CREATE TABLE book_chapter (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, "
					+ "chapter_id INTEGER, chapter_index INTEGER, chapter_page TEXT, chapter_name TEXT, "
					+ "chapter_sub TEXT, status INTEGER)",
			"CREATE TABLE book_favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, "
					+ "book_content TEXT, status INTEGER)",
			"CREATE TABLE chapter_downloading (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, "
					+ "chapter_id INTEGER, chapter_name TEXT, page_index INTEGER, total_page INTEGER, "
					+ "chapter_index INTEGER, source_id INTEGER, chapter_sub TEXT, status INTEGER)",
			"CREATE TABLE manga_download (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, "
					+ "book_content TEXT, status INTEGER)",
			"CREATE TABLE manga_downloading (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, "
					+ "book_name TEXT, author TEXT, image_path TEXT, chapter_count INTEGER, "
					+ "source_id INTEGER, status INTEGER)",
			// read_date holds milliseconds since the epoch, so it sorts in time order.
			"CREATE TABLE manga_recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, "
					+ "book_content TEXT, chapter_id INTEGER, page_index INTEGER, read_date INTEGER)",
			"CREATE TABLE reading_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, "
					+ "chapter_id INTEGER, status INTEGER)" };

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		for (String sql : CREATE_TABLES) {
			database.execSQL(sql);
		}
	}

	/**
	 * Drops every table and creates them again, so an upgrade starts from an empty database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
