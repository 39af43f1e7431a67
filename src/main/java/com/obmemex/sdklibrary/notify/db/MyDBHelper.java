/*
 * Creates and versions the SQLite file notify.db, which holds the single notify_info table that
 * NotifyDAOImpl reads and writes.
 */
package com.obmemex.sdklibrary.notify.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "notify.db";
    private static final int VERSION = 1;
    /**
     * notify_id carries the notification's own id and is not unique; _id is only the autoincrement
     * row key. publish_time's declared type long gives the column numeric affinity in SQLite.
     */
    private static final String SQL_CREATE = "create table notify_info(_id integer primary key autoincrement," +
            "notify_id integer," +
            "is_read int," +
            "publish_time long," +
            "is_strong int," +
            "title text," +
            "title_color text," +
            "short_title text," +
            "url text" +
            ")";
    private static final String SQL_DROP = "drop table if exists notify_info";

    public MyDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    //DB creation only called once
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it, so every stored notification is
        // lost; raising VERSION triggers this.
        db.execSQL(SQL_DROP);
        db.execSQL(SQL_CREATE);
    }
}
