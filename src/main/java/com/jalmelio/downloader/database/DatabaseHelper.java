/*
 * Opens the SQLite database "mx_download.db" through ORMLite with one table mapped from
 * FileEntity, and keeps a single helper instance for the process.
 */
package com.jalmelio.downloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalmelio.downloader.FileEntity;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TABLE_NAME = "mx_download.db";
    /**
     * 版本号 升级需要增加
     */
    private static final int VERSION = 5;

    private DatabaseHelper(Context context){

        super(context, TABLE_NAME, null, VERSION);

    }

    private static DatabaseHelper instance;

    /**
     * Synchronized so only one helper is ever created; the application context is stored so the
     * helper never holds on to an Activity.
     */
    public static synchronized DatabaseHelper getHelper(Context context){
        context = context.getApplicationContext();
        if (instance == null){
            instance = new DatabaseHelper(context);
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        try {
            TableUtils.createTable(connectionSource, FileEntity.class);
        } catch (SQLException e) {
            // Rethrowing makes opening the database fail instead of continuing without the table.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

        try {
            // Any version change drops the table and recreates it, so all stored download records
            // are lost on upgrade.
            TableUtils.dropTable(connectionSource,FileEntity.class,true);
            onCreate(sqLiteDatabase,connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
