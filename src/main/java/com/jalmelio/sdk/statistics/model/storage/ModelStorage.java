/*
 * Reads and writes ModelEntity rows in the SQLite table "model", with columns id, data, timestamp,
 * act and type. Each method opens its own StatisticsDbHelper database and closes the cursor and
 * database in finally, so no connection is held between calls. Failures are caught and reported
 * only through the return value: false, null or -1.
 */
package com.jalmelio.sdk.statistics.model.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalmelio.sdk.statistics.db.StatisticsDbHelper;
import com.jalmelio.sdk.statistics.model.ModelEntity;

public class ModelStorage {
    public boolean insert(ModelEntity entity) {
        // success becomes false only when an exception is thrown.
        boolean success = true;

        SQLiteDatabase db = null;
        try {
            StatisticsDbHelper dbHelper = new StatisticsDbHelper();
            db = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("data", entity.getJson());
            // This column records insertion time; the entity's own timestamp field is not written.
            values.put("timestamp", System.currentTimeMillis());
            values.put("act", entity.getAction());
            values.put("type", entity.getType());

            db.insert("model", null, values);
        } catch (Exception e) {
            success = false;
        } finally {
            if (null != db) {
                db.close();
            }
        }

        return success;
    }

    public boolean delete(int id) {
        boolean success = true;

        SQLiteDatabase db = null;
        try {
            StatisticsDbHelper dbHelper = new StatisticsDbHelper();
            db = dbHelper.getWritableDatabase();

            // True means no exception occurred, even when no row had this id.
            db.delete("model", "id=?", new String[]{id + ""});
        } catch (Exception e) {
            success = false;
        } finally {
            if (null != db) {
                db.close();
            }
        }

        return success;
    }

    public ModelEntity query(int offset) {
        ModelEntity entity = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            StatisticsDbHelper dbHelper = new StatisticsDbHelper();
            db = dbHelper.getReadableDatabase();

            // Rows are ordered by id, and offset rows are skipped by stepping the cursor. E.g.
            // with ids 5, 8, 9 and offset 2, rows 5 and 8 are skipped and 9 is returned. An offset
            // at or past the row count, or any error, gives null, and a negative offset acts as 0.
            cursor = db.query("model", null, null, null, null, null, "id", null);
            while (offset > 0 && cursor.moveToNext()) {
                offset--;
            }
            if (cursor.moveToNext()) {
                entity = new ModelEntity();
                entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
                // Only the raw JSON is kept. base is not parsed from it and keeps its default
                // status 0.
                entity.setJson(cursor.getString(cursor.getColumnIndex("data")));
                entity.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                entity.setAction(cursor.getString(cursor.getColumnIndex("act")));
                entity.setType(cursor.getString(cursor.getColumnIndex("type")));
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return entity;
    }

    public int count() {
        Cursor cursor = null;
        // Stays -1 if the query fails or returns no row.
        int count = -1;

        SQLiteDatabase db = null;
        try {
            StatisticsDbHelper dbHelper = new StatisticsDbHelper();
            db = dbHelper.getReadableDatabase();

            cursor = db.rawQuery("SELECT count(*) FROM model", null);
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }

        return count;
    }
}
