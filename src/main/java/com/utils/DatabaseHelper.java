/*
 * Stores the label texts of each screen and the alert texts in SQLite, one row per text. The app
 * inserts rows one at a time after emptying a table with deleteTableData, then reads them back as
 * cursors. The AUTOINCREMENT id keeps the order in which rows were inserted. The caller must close
 * each returned cursor.
 */
package com.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlara.App;

/**
 * Local copy of the screen labels (TBL_LABEL) and alert texts (TBL_ALERT) fetched from the
 * backend for the chosen language. Rows are read back in insertion order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "renlara.db";
    /**
     * Raising this number makes onUpgrade run on devices that already have the database.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TBL_LABEL = "TBL_LABEL";
    private static final String TBL_ALERT = "TBL_ALERT";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TBL_LABEL + " (id INTEGER PRIMARY KEY AUTOINCREMENT, screen TEXT, label_key TEXT, message TEXT)");
        db.execSQL("CREATE TABLE " + TBL_ALERT + " (id INTEGER PRIMARY KEY AUTOINCREMENT, alert_key TEXT, message TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and every cached text with them, so the texts have to be
        // fetched and inserted again.
        db.execSQL("DROP TABLE IF EXISTS " + TBL_LABEL);
        db.execSQL("DROP TABLE IF EXISTS " + TBL_ALERT);
        onCreate(db);
    }

    public void insertLabelsAll(String screen, String key, String message) {
        ContentValues values = new ContentValues();
        values.put("screen", screen);
        values.put("label_key", key);
        values.put("message", message);
        // Each call inserts a separate row, so inserting the same key twice keeps both rows.
        getWritableDatabase().insert(TBL_LABEL, null, values);
    }

    public void insertAlertAll(String key, String message) {
        ContentValues values = new ContentValues();
        values.put("alert_key", key);
        values.put("message", message);
        getWritableDatabase().insert(TBL_ALERT, null, values);
    }

    /**
     * Labels of one screen, column "message", in insertion order.
     */
    public Cursor getLabels(String screen) {
        // The screen name is passed as a bound argument, so any string is compared as a value and
        // not run as SQL.
        return getReadableDatabase().rawQuery("SELECT label_key, message FROM " + TBL_LABEL + " WHERE screen = ? ORDER BY id", new String[]{screen});
    }

    /**
     * All alerts, column "message", in insertion order.
     */
    public Cursor getAlert() {
        return getReadableDatabase().rawQuery("SELECT alert_key, message FROM " + TBL_ALERT + " ORDER BY id", null);
    }

    /**
     * Empties TBL_LABEL or TBL_ALERT; any other name is ignored.
     */
    public void deleteTableData(String table) {
        if (TBL_LABEL.equals(table) || TBL_ALERT.equals(table)) {
            // A null whereClause deletes every row in the table. The AUTOINCREMENT counter is not
            // reset, so the next ids continue to grow.
            getWritableDatabase().delete(table, null, null);
        } else {
            App.showLog("==DatabaseHelper==", "unknown table " + table);
        }
    }
}
