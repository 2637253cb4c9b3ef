/*
 * Declares the app's SQLite file and its two tables, which SQLiteOpenHelper creates by running
 * onCreate once, on the first open of the database. ContentDao and SettingDao each build their own
 * helper with the same name, so they share that one file. onUpgrade does nothing, so raising the
 * version would leave existing tables as they are.
 */
package com.elrato.textscanner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database: a table of saved scans and a table holding the settings row.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "textscanner.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_SCAN = "scan";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_STATUS = "status";

    public static final String TABLE_SETTING = "setting";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_VIBRATE = "vibrate";
    public static final String COLUMN_VOLUME = "volume";
    public static final String COLUMN_AUTO = "auto";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused and maintains the sqlite_sequence row that
        // ContentDao.getLastId reads.
        db.execSQL("CREATE TABLE " + TABLE_SCAN + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CONTENT + " TEXT, " + COLUMN_TIME + " TEXT, " + COLUMN_PATH + " TEXT, "
                + COLUMN_STATUS + " TEXT)");
        // No key column: rows can only be told apart by position, which is why SettingDao updates
        // without a where clause.
        db.execSQL("CREATE TABLE " + TABLE_SETTING + " (" + COLUMN_LANGUAGE + " TEXT, " + COLUMN_VIBRATE
                + " TEXT, " + COLUMN_VOLUME + " TEXT, " + COLUMN_AUTO + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
