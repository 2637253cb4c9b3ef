/*
 * Treats the keyless setting table as a single row. count tells whether that row exists, insert
 * adds it, and getSetting reads the first row with a limit of one. Every update method goes
 * through the private update, whose null where clause rewrites one column on every row; with the
 * single row in place, that row is the one changed. Updates made before the insert change nothing,
 * and insert itself never checks for an existing row, so callers check count first.
 */
package com.elrato.textscanner.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrato.textscanner.database.DatabaseHelper;
import com.elrato.textscanner.model.SettingRecord;

import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_AUTO;
import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_LANGUAGE;
import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_VIBRATE;
import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_VOLUME;
import static com.elrato.textscanner.database.DatabaseHelper.TABLE_SETTING;

/**
 * Reads and writes the one settings row, which MainActivity stores on the first run.
 */
public class SettingDao {
    private final DatabaseHelper helper;

    public SettingDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    public int count() {
        // Fetches every row just to count them.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_SETTING, null, null, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds a row even when one exists; a second call would leave two rows, of which getSetting
     * reads only one.
     */
    public void insert(SettingRecord record) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LANGUAGE, record.getLanguage());
        values.put(COLUMN_VIBRATE, record.getVibrate());
        values.put(COLUMN_VOLUME, record.getVolume());
        values.put(COLUMN_AUTO, record.getAuto());
        helper.getWritableDatabase().insert(TABLE_SETTING, null, values);
    }

    /**
     * The stored settings row, or null before the first run has stored it.
     */
    public SettingRecord getSetting() {
        // The limit "1" reads only the first row.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_SETTING, null, null, null, null, null, null, "1");
        try {
            // An empty table gives null instead of a record.
            if (!cursor.moveToFirst()) {
                return null;
            }
            SettingRecord record = new SettingRecord();
            record.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LANGUAGE)));
            record.setVibrate(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VIBRATE)));
            record.setVolume(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_VOLUME)));
            record.setAuto(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_AUTO)));
            return record;
        } finally {
            cursor.close();
        }
    }

    public void updateLanguage(String language) {
        update(COLUMN_LANGUAGE, language);
    }

    public void updateVibrate(String vibrate) {
        update(COLUMN_VIBRATE, vibrate);
    }

    public void updateVolume(String volume) {
        update(COLUMN_VOLUME, volume);
    }

    public void updateAuto(String auto) {
        update(COLUMN_AUTO, auto);
    }

    /**
     * With no where clause the column is set on all rows; an empty table is left unchanged.
     */
    private void update(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        helper.getWritableDatabase().update(TABLE_SETTING, values, null, null);
    }
}
