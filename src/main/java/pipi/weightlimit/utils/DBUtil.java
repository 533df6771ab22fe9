/*
 * Static helpers around SQLiteDatabase. createDB opens or creates a database file at the root of
 * external storage, the statement helpers run SQL and swallow any exception, and the query helpers
 * either return a raw cursor or print every row of the user table. Failures are printed to
 * standard output instead of thrown, so callers get no signal that a statement failed.
 */
package pipi.weightlimit.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class DBUtil {

    /**
     * Places the file directly under the external storage directory, so the name app.db gives that
     * directory plus /app.db. openOrCreateDatabase with a null cursor factory creates the file if
     * it does not exist.
     */
    public static SQLiteDatabase createDB(
        String utfDbName) {
        SQLiteDatabase db = null;
        File path = Environment.getExternalStorageDirectory();
        System.out.println("path = " + path.getAbsolutePath() + "/" + utfDbName);
        db = SQLiteDatabase.openOrCreateDatabase(path + "/" + utfDbName, null);
        return db;
    }

    /**
     * Logs the statement and then runs it. Any exception, including one from a null database, is
     * printed and discarded, so this never throws to the caller.
     */
    public static void executeSQL(SQLiteDatabase slqDB, String sql) {
        System.out.println("---------DBUtil sql = " + sql);
        try {
            slqDB.execSQL(sql);
        } catch (Exception e) {
            System.out.println("create TAble exception " + e.toString());
        }
    }

    /**
     * Same as executeSQL, except that the statement itself is not logged.
     */
    public static void createTable(SQLiteDatabase slqDB, String sql) {
        try {
            slqDB.execSQL(sql);
        } catch (Exception e) {
            System.out.println("create TAble exception " + e.toString());
        }
    }

    public static void insert(SQLiteDatabase slqDB,
                              String tableName, HashMap<String, String> datas) {
        StringBuffer buf = new StringBuffer();
        buf.append("insert into ").append(tableName).append("(");
        try {

            slqDB.execSQL(buf.toString());
        } catch (Exception e) {
        }
    }

    public static void update(SQLiteDatabase slqDB) {
        String sql = "update user set username = 'xiaoming1' where user_id = '0100511'";
        try {
            slqDB.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the database is null or closed, or when sql is null or empty. Otherwise
     * the caller owns the returned cursor and must close it.
     */
    public static Cursor query(SQLiteDatabase slqDB, String sql) {
        Cursor cursor = null;
        System.out.println("--------DBUtil sql = " + sql);
        if (slqDB != null && !TextUtils.isEmpty(sql) && slqDB.isOpen())
            cursor = slqDB.rawQuery(sql, null);

        return cursor;
    }

    /**
     * Reads columns by position (3, 0, 1, 2), so the output depends on the column order of the
     * user table. The cursor is closed after iteration, and close errors are ignored.
     */
    public static void query(SQLiteDatabase slqDB) {
        Cursor cursor = slqDB.rawQuery("select * from user", null);
        // moveToFirst is false on an empty table, so nothing is printed then.
        if (cursor.moveToFirst()) {
            System.out.println("cursor count = " + cursor.getCount());
            do {
                String username = cursor.getString(3);
                String isRead = cursor.getString(0);
                String time = cursor.getString(1);
                String iid = cursor.getString(2);
                System.out.println(username + "  :  " + isRead + "  : " + time
                    + "     " + iid);
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
    }

}
