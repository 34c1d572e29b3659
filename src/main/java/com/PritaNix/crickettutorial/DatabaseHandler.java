package com.PritaNix.crickettutorial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one table, records, holds the stored videos. serverId is an integer column so that
 * it compares and sorts as a number.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "crickettutorial.db";
    /**
     * onCreate runs only for a database that does not exist yet, so any change to the schema needs
     * this number raised.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // favourite and is_seen default to '0', and downloadedVid and onlineVidSource default to
        // '', so a new record reads as not favourite, unseen, with no file and no source.
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER, title TEXT,"
                + " image TEXT, textlong TEXT, category TEXT, embed TEXT, videoId TEXT, pub_date TEXT,"
                + " favourite TEXT DEFAULT '0', fav_date TEXT, is_seen TEXT DEFAULT '0',"
                + " downloadedVid TEXT DEFAULT '', onlineVidSource TEXT DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The caller owns the returned cursor and closes it.
     */
    public Cursor query(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row's _id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where) {
        return getWritableDatabase().update(table, values, where, null);
    }

    /**
     * The first column of the first row, or null when the query finds no row.
     */
    public String queryValue(String sql) {
        Cursor cursor = query(sql);
        // Also null when the row's first column holds SQL NULL.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
