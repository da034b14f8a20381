/*
 * Wraps an SQLite file that holds one table of saved texts, opened through a private
 * SQLiteOpenHelper that creates the table on first use. Call openToRead or openToWrite first:
 * insert, Speechlist, update_ID and delete_ID all use the database field those calls set. close
 * releases the helper's connection. Rows are matched by their _id, never by their position in a
 * list.
 */
package bengali.type.bengalitype.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved texts: one row a text, strlang1 its title and strlang2 the text itself.
 */
public class SpeechDataBaseAdapter {
    private static final String MYDATABASE_NAME = "speech.db";
    private static final String MYDATABASE_TABLE = "speechlist";
    private static final int MYDATABASE_VERSION = 1;

    /**
     * Run once, by onCreate, when the file does not exist yet. AUTOINCREMENT means a deleted row's
     * _id is never reused, so ids and list positions can drift apart: insert three rows, delete
     * _id 1, and position 0 holds _id 2.
     */
    private static final String SCRIPT_CREATE_DATABASE = "create table " + MYDATABASE_TABLE
            + " (_id integer primary key autoincrement, strlang1 text, strlang2 text,"
            + " taglang1 text, taglang2 text, fav text);";

    private SQLiteHelper sqLiteHelper;
    private SQLiteDatabase sqLiteDatabase;

    public SpeechDataBaseAdapter(Context c) {
        sqLiteHelper = new SQLiteHelper(c);
    }

    public SpeechDataBaseAdapter openToRead() {
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    public SpeechDataBaseAdapter openToWrite() {
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        sqLiteHelper.close();
    }

    /**
     * Returns the new row's _id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert does.
     */
    public long insert(String strlang1, String strlang2, String taglang1, String taglang2, String fav) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("strlang1", strlang1);
        contentValues.put("strlang2", strlang2);
        contentValues.put("taglang1", taglang1);
        contentValues.put("taglang2", taglang2);
        contentValues.put("fav", fav);
        return sqLiteDatabase.insert(MYDATABASE_TABLE, null, contentValues);
    }

    /**
     * Returns every row with no filter or ordering requested, with columns at indices 0 to 5 in
     * the order listed here. The caller owns the returned cursor.
     */
    public Cursor Speechlist() {
        String[] columns = new String[]{"_id", "strlang1", "strlang2", "taglang1", "taglang2", "fav"};
        return sqLiteDatabase.query(MYDATABASE_TABLE, columns, null, null, null, null, null);
    }

    /**
     * Replaces only the text column of the row with that _id and returns how many rows changed, so
     * 0 means no row has that id.
     */
    public int update_ID(int _id, String strlang2) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("strlang2", strlang2);
        return sqLiteDatabase.update(MYDATABASE_TABLE, contentValues, "_id = ?", new String[]{String.valueOf(_id)});
    }

    /**
     * Returns the number of rows removed: 1 for an existing _id, 0 for an unknown one.
     */
    public int delete_ID(int _id) {
        return sqLiteDatabase.delete(MYDATABASE_TABLE, "_id = ?", new String[]{String.valueOf(_id)});
    }

    private static class SQLiteHelper extends SQLiteOpenHelper {

        SQLiteHelper(Context context) {
            // Every adapter opens the same file at version 1, so onCreate runs only when the file
            // is created.
            super(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SCRIPT_CREATE_DATABASE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
