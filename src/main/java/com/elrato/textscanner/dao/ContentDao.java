/*
 * Maps ScanRecord objects onto the scan table through DatabaseHelper. Writes build ContentValues
 * from record getters; every read goes through the private query, which turns each cursor row back
 * into a record ordered by id. updateContent rewrites only content and time, while status has its
 * own setters for one row or all rows. getLastId reads SQLite's own sequence table, which exists
 * only because the id column is AUTOINCREMENT.
 */
package com.elrato.textscanner.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrato.textscanner.database.DatabaseHelper;
import com.elrato.textscanner.model.ScanRecord;

import java.util.ArrayList;
import java.util.List;

import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_CONTENT;
import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_ID;
import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_PATH;
import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_STATUS;
import static com.elrato.textscanner.database.DatabaseHelper.COLUMN_TIME;
import static com.elrato.textscanner.database.DatabaseHelper.TABLE_SCAN;

/**
 * Reads and writes the saved scans.
 */
public class ContentDao {
    /**
     * One placeholder; each caller binds the id as a string argument.
     */
    private static final String BY_ID = COLUMN_ID + " = ?";

    private final DatabaseHelper helper;

    public ContentDao(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Stores a new record; its id is given by the database. True when the row was stored.
     */
    public boolean insert(ScanRecord record) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT, record.getContent());
        values.put(COLUMN_TIME, record.getTime());
        values.put(COLUMN_PATH, record.getPath());
        values.put(COLUMN_STATUS, record.getStatus());
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
        return helper.getWritableDatabase().insert(TABLE_SCAN, null, values) != -1;
    }

    /**
     * The record with this id, or null when there is none.
     */
    public ScanRecord getById(int id) {
        // id is the primary key, so the list holds at most one record.
        List<ScanRecord> records = query(BY_ID, new String[]{String.valueOf(id)});
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * Every record, in id order.
     */
    public List<ScanRecord> getAll() {
        // A null where clause selects every row.
        return query(null, null);
    }

    /**
     * The id that the latest insert got, even when that row has been deleted since; 0 before any
     * insert.
     */
    public int getLastId() {
        // The sequence row for the table appears only after its first insert. AUTOINCREMENT never
        // reuses ids, so after inserts get 1, 2, 3 and row 3 is deleted, this still reads 3.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT seq FROM sqlite_sequence WHERE name = ?", new String[]{TABLE_SCAN});
        try {
            // No sequence row yet means no insert ever happened, hence 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets the content and time of the record with the given record's id. True when a row
     * changed.
     */
    public boolean updateContent(ScanRecord record) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTENT, record.getContent());
        values.put(COLUMN_TIME, record.getTime());
        // update returns the number of rows changed; an id with no row gives 0 and so false. Path
        // and status are not in the values and stay as stored.
        return update(values, BY_ID, new String[]{String.valueOf(record.getId())}) > 0;
    }

    /**
     * The count of changed rows is discarded, so a missing id goes unnoticed.
     */
    public void updateStatus(int id, String status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, status);
        update(values, BY_ID, new String[]{String.valueOf(id)});
    }

    public void updateAllStatus(String status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, status);
        // A null where clause changes every row.
        update(values, null, null);
    }

    /**
     * True when a row was deleted.
     */
    public boolean deleteById(int id) {
        return helper.getWritableDatabase().delete(TABLE_SCAN, BY_ID, new String[]{String.valueOf(id)}) > 0;
    }

    private int update(ContentValues values, String where, String[] args) {
        return helper.getWritableDatabase().update(TABLE_SCAN, values, where, args);
    }

    private List<ScanRecord> query(String where, String[] args) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Null columns fetch all columns; rows are sorted by id ascending.
        Cursor cursor = db.query(TABLE_SCAN, null, where, args, null, null, COLUMN_ID);
        List<ScanRecord> records = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ScanRecord record = new ScanRecord();
                // getColumnIndexOrThrow throws rather than returning -1 when a column is missing.
                record.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                record.setContent(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONTENT)));
                record.setTime(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME)));
                record.setPath(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PATH)));
                record.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATUS)));
                records.add(record);
            }
        } finally {
            // The finally block closes the cursor even when mapping a row throws.
            cursor.close();
        }
        return records;
    }
}
