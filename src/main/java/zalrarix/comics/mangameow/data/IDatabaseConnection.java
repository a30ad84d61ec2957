/*
 * Holds one lazily created helper and writable database, shared statically by every DAO; the first
 * caller's context opens it.
 */
package zalrarix.comics.mangameow.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class IDatabaseConnection {
	
	public static MySQLiteHelper dbHelper;
	public static SQLiteDatabase database;
	
	public static void createDBInstance(Context pContext) {
		if (dbHelper == null) {
			dbHelper = new MySQLiteHelper(pContext);
			database = dbHelper.getWritableDatabase();
		}
	}
}
