/*
 * Stores download thread progress in the thread_info SQLite table through MyDBHelper. Every method
 * opens a database from the helper, runs one parameterised statement or query, and closes it
 * before returning, so no connection is held between calls. Rows are matched by url and version,
 * and getThread maps each matching row back into a ThreadInfo by column name. The insert column
 * order must match the order of the six bound values.
 */
package com.obmemex.sdklibrary.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.sdklibrary.download.bean.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

public class ThreadDAOImpl implements ThreadDAO {
    private static final String TAG="ThreadDAOImpl";
    private MyDBHelper myDBHelper;

    public ThreadDAOImpl(Context context){
        // One helper is created per DAO instance and reused by every method.
        myDBHelper=new MyDBHelper(context);
    }

    @Override
    public void insertThread(ThreadInfo threadInfo) {
        SQLiteDatabase db=myDBHelper.getWritableDatabase();
        db.execSQL("insert into thread_info(thread_id,version,url,start,end,finished) values(?,?,?,?,?,?)",
                new Object[]{threadInfo.getId(),threadInfo.getVersion(),threadInfo.getUrl(),threadInfo.getStart(),threadInfo.getEnd(),threadInfo.getFinish()});
        // Closed straight after the single statement; the next call opens a new handle.
        db.close();
    }

    @Override
    public void deleteThread(String url, String version) {
            SQLiteDatabase db = myDBHelper.getWritableDatabase();
            // Removes every row that has this url and version, not a single thread's row.
            db.execSQL("delete from  thread_info where url = ? and version=?", new Object[]{url, version});
            db.close();
    }

    @Override
    public void updateThread(String url, String version, long finished) {
            SQLiteDatabase db = myDBHelper.getWritableDatabase();
            // Sets the same finished value on every row that matches url and version, so rows that
            // share both keys end up with one value.
            db.execSQL("update thread_info set finished = ?  where url = ? and version=?", new Object[]{finished, url, version});
            db.close();
    }

    @Override
    public List<ThreadInfo> getThread(String version) {
        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        // A writable handle is used here even though the method only reads.
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        // String.valueOf on a String reference gives "null" for a null version, so the query then
        // matches the literal text rather than failing.
        Cursor cursor = db.rawQuery("select * from thread_info where version=?", new String[]{String.valueOf(version)});
        while (cursor.moveToNext()) {
            ThreadInfo thread = new ThreadInfo();
            // Columns are found by name, so these lookups depend on the table's column names, not
            // on their order.
            thread.setId(cursor.getInt(cursor.getColumnIndex("thread_id")));
            thread.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            thread.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            thread.setStart(cursor.getLong(cursor.getColumnIndex("start")));
            thread.setEnd(cursor.getLong(cursor.getColumnIndex("end")));
            thread.setFinish(cursor.getLong(cursor.getColumnIndex("finished")));
            list.add(thread);
        }
        // The cursor is closed before the database so no open cursor outlives its handle.
        cursor.close();
        db.close();
        return list;
    }

    @Override
    public boolean isExists(String url, String version) {
            SQLiteDatabase db = myDBHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from thread_info where url=? and version = ?", new String[]{url, String.valueOf(version)});
            // moveToNext returns true when at least one row matches; the row's contents are not
            // read.
            boolean isExists = cursor.moveToNext();
            cursor.close();
            db.close();
            return isExists;
    }
}
