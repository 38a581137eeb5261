package com.jallalix.video.presentation.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search history: table records(id, name), newest id last. SearchHistoryView reads and clears
 * it; SearchActivity adds each searched keyword.
 */
public class SearchHistoryDbHelper extends SQLiteOpenHelper {

    public SearchHistoryDbHelper(Context context) {
        super(context, "search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table records(id integer primary key autoincrement, name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores keyword as the newest record, replacing an older record of the same name. */
    public void addRecord(String keyword) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from records where name = ?", new Object[]{keyword});
        db.execSQL("insert into records(name) values(?)", new Object[]{keyword});
    }
}
