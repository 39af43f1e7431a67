/*
 * Opens download.db at version 1 and creates its one table, thread_info. Each row holds a thread
 * id, version, url, the byte range start to end, and the finished count.
 */
package com.obmemex.sdklibrary.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the download.db file and the thread_info table that ThreadDAOImpl reads and writes. It is
 * a separate file from notify.db.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "download.db";
    private static final int VERSION = 1;
    /**
     * The columns named start, end and finished are what ThreadInfo's start, end and finish values
     * are stored in.
     */
    private static final String SQL_CREATE = "create table thread_info(_id integer primary key autoincrement," +
            "thread_id integer," +
            "version text," +
            "url text," +
            "start long," +
            "end long," +
            "finished long" +
            ")";
    private static final String SQL_DROP = "drop table if exists thread_info";

    public MyDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and creates it anew, so all recorded download progress is
        // lost when VERSION goes up.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }
}
