package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper of UserDataNewManager, which stores nothing in it yet, so it creates no table.
 */
public class FeedReaderDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "FeedReader.db";
    /**
     * onCreate runs only when the file is first made. A future table needs VERSION raised and
     * onUpgrade filled, or existing installs never get it.
     */
    private static final int VERSION = 1;

    public FeedReaderDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
