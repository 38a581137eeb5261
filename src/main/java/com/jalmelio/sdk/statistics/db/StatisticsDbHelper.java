/*
 * Manages the SQLite database "mx_stat.db" at schema version 7 with two tables: statistics, which
 * holds queued event payloads with a type code and a delay time, and model. onCreate creates both
 * tables. onUpgrade acts on three starting versions: 6 recreates model empty, 5 adds model, and
 * anything below 5 copies rows from three older tables into statistics before dropping those
 * tables. The Context for the helper comes from SdkConfig.getContext().
 */
package com.jalmelio.sdk.statistics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalmelio.sdk.statistics.SdkConfig;

public class StatisticsDbHelper extends SQLiteOpenHelper
{
    public StatisticsDbHelper()
    {
        // Version 7 is the current schema; opening an older database calls onUpgrade with the
        // installed version as oldVersion, while a new database only sees onCreate.
        super(SdkConfig.getContext(), "mx_stat.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // In this code the statistics.type values are 0 for rows moved from cache_table, 1 for
        // rows from multi_table or reset by EventQueue, and 2 for delayed events. For type 2,
        // delay_time is the earliest send time.
        database.execSQL("CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, delay_time INTEGER, content BLOB)");
        database.execSQL("CREATE TABLE IF NOT EXISTS model (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER, act TEXT, type TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // From version 6, model is dropped and recreated, so its rows are lost; the statistics
        // table is left as it is.
        if (oldVersion == 6)
        {
            try
            {
                database.execSQL("DROP TABLE IF EXISTS model");
                database.execSQL("CREATE TABLE IF NOT EXISTS model (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER, act TEXT, type TEXT )");
            }
            catch (Exception e)
            {
            }finally
            {
                // The finally block repeats the drop and create whether or not the try block
                // threw, so model always ends up present and empty.
                database.execSQL("DROP TABLE IF EXISTS model");
                database.execSQL("CREATE TABLE IF NOT EXISTS model (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER, act TEXT, type TEXT )");
            }
            return;
        }
        // Version 5 databases already have statistics, so only model is added; IF NOT EXISTS
        // leaves an existing model table untouched.
        if (oldVersion == 5)
        {
            try
            {
                database.execSQL("CREATE TABLE IF NOT EXISTS model (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER, act TEXT, type TEXT )");
            }
            catch (Exception e)
            {
            }finally
            {
                database.execSQL("CREATE TABLE IF NOT EXISTS model (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER, act TEXT, type TEXT )");
            }
            return;
        }
        // The copy is not wrapped in a transaction and exceptions are swallowed. If one copy
        // throws, rows inserted so far stay in statistics, the later copies are skipped, and the
        // finally block still drops all three old tables.
        if (oldVersion < 5){
            // move rows of the old cache, delay and multi tables into the statistics table
            try
            {
                database.execSQL("CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, delay_time INTEGER, content BLOB)");
                copyCacheTable(database);
                copyDelayTable(database);
                copyMultiTable(database);
            }
            catch (Exception e)
            {
            }finally
            {
                // Whatever happened in the try block, the three old tables are removed and both
                // current tables are ensured, so the schema finishes at version 7.
                database.execSQL("DROP TABLE IF EXISTS cache_table");
                database.execSQL("DROP TABLE IF EXISTS delay_table");
                database.execSQL("DROP TABLE IF EXISTS multi_table");
                database.execSQL("CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, delay_time INTEGER, content BLOB)");
                database.execSQL("CREATE TABLE IF NOT EXISTS model (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, timestamp INTEGER, act TEXT, type TEXT )");
            }
            return;
        }
    }

    private void copyCacheTable(SQLiteDatabase database)
    {
        Cursor cursor = database.query("cache_table", null, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
            ContentValues values = new ContentValues();
            // Rows from cache_table become type 0; only the content is carried over, so delay_time
            // stays NULL.
            values.put("type", Integer.valueOf(0));
            values.put("content", content);
            database.insert("statistics", null, values);
        }
        cursor.close();
    }

    private void copyDelayTable(SQLiteDatabase database)
    {
        Cursor cursor = database.query("delay_table", null, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            long delayTime = cursor.getLong(cursor.getColumnIndex("_delaytime"));
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
            ContentValues values = new ContentValues();
            // Rows from delay_table keep their scheduled time as delay_time and become type 2, the
            // delayed type.
            values.put("delay_time", Long.valueOf(delayTime));
            values.put("type", Integer.valueOf(2));
            values.put("content", content);
            database.insert("statistics", null, values);
        }
        cursor.close();
    }

    private void copyMultiTable(SQLiteDatabase database)
    {
        Cursor cursor = database.query("multi_table", null, null, null, null, null, null);
        while (cursor.moveToNext())
        {
            byte[] content = cursor.getBlob(cursor.getColumnIndex("_content"));
            ContentValues values = new ContentValues();
            // Rows from multi_table become type 1.
            values.put("type", Integer.valueOf(1));
            values.put("content", content);
            database.insert("statistics", null, values);
        }
        cursor.close();
    }
}
