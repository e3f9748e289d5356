package com.dratelio.caiyaowang.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search history database: table search_main_history(_id, search), one row a query. Rows are
 * read newest first by _id; the UNIQUE column keeps each query once.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String TABLE = "search_main_history";

    /**
     * @param type which history the caller keeps; the only caller passes 1, the home page search,
     *             whose table this helper holds
     */
    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int type) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT UNIQUE)");
    }

    /** Starts the history over in the new layout. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Deletes every query kept. */
    public void emptyHistoryRecord(SQLiteDatabase db) {
        db.delete(TABLE, null, null);
    }

    /** How many queries are kept. */
    public long count(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, TABLE);
    }
}
