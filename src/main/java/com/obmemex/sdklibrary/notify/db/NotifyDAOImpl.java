/*
 * Stores notification records in the notify_info table through one MyDBHelper. It offers insert,
 * delete, read-flag update, paged reads, lookup by id, counting, and age-based marking as read.
 * Callers normally reach it through getInstance, which builds one shared object. Each method that
 * touches the table opens the writable database, runs its SQL, and closes the database again
 * before returning. Batch insert and batch delete run their loops in one transaction, so a failure
 * partway leaves the table as it was.
 */
package com.obmemex.sdklibrary.notify.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.sdklibrary.notify.bean.NotifyInfo;

import java.util.ArrayList;
import java.util.List;

public class NotifyDAOImpl implements NotifyDAO {

    /**
     * Created on first use by getInstance. Its helper keeps the Context from that first call, and
     * contexts passed on later calls are ignored.
     */
    public static NotifyDAOImpl mDao = null;
    private MyDBHelper myDBHelper;
    private static final String TAG = "NotifyDAOImpl";

    public NotifyDAOImpl(Context context) {
        myDBHelper = new MyDBHelper(context);
    }

    /**
     * The field is checked both outside and inside the class lock, so among threads racing on the
     * first call only the first to take the lock constructs the object.
     */
    public static NotifyDAOImpl getInstance(Context context) {
        if (mDao == null) {
            synchronized (NotifyDAOImpl.class) {
                if (mDao == null) {
                    mDao = new NotifyDAOImpl(context);
                }
            }
        }
        return mDao;
    }

    @Override
    public void insertNotify(NotifyInfo notifyInfo) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        // The notification's id goes into notify_id, not _id, and nothing stops the same notify_id
        // from being inserted twice.
        db.execSQL("insert into notify_info(notify_id,is_read,publish_time,is_strong,title,title_color,short_title,url) values(?,?,?,?,?,?,?,?)",
                new Object[]{notifyInfo.getId(), notifyInfo.getIsRead(), notifyInfo.getPublishTime(), notifyInfo.getIsStrong(),
                        notifyInfo.getTitle(), notifyInfo.getColor(),
                        notifyInfo.getShortTitle(), notifyInfo.getUrl()});
        db.close();
    }

    @Override
    public void insertNotifyList(List<NotifyInfo> list) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        //开启事务
        try {
            // If any insert throws, setTransactionSuccessful is skipped and the exception is
            // swallowed. endTransaction then rolls back the whole batch, so the table gets all
            // rows or none and the caller sees no error.
            db.beginTransaction();
            for (NotifyInfo entry : list) {
                db.execSQL("insert into notify_info(notify_id,is_read,publish_time,is_strong,title,title_color,short_title,url) values(?,?,?,?,?,?,?,?)",
                        new Object[]{entry.getId(), entry.getIsRead(), entry.getPublishTime(), entry.getIsStrong(),
                                entry.getTitle(), entry.getColor(),
                                entry.getShortTitle(), entry.getUrl()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // the unfinished transaction is rolled back in finally
        } finally {
            //结束事务
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void deleteNotify(int notifyId) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        db.execSQL("delete from  notify_info where notify_id = ?", new Object[]{notifyId});
        db.close();
    }

    @Override
    public void deleteDifNotifys(List<Integer> list) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // Deletes every row whose notify_id is in the list. A repeated id deletes nothing the
            // second time. A null element throws inside the try and rolls back all deletions.
            for (Integer id : list) {
                db.execSQL("delete from  notify_info where notify_id = ?", new Object[]{id.intValue()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // the unfinished transaction is rolled back in finally
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void removeDifferent(List<NotifyInfo> list) {
    }

    @Override
    public void clearNotify() {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        db.execSQL("delete from notify_info");
        db.close();
    }

    @Override
    public void updateNotify(int notifyId, boolean isRead) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        // The boolean is stored as 1 or 0, the same int that getNotify hands to setIsRead. Every
        // row sharing that notify_id is updated.
        db.execSQL("update notify_info set is_read = ?  where notify_id = ?", new Object[]{isRead ? 1 : 0, notifyId});
        db.close();
    }

    @Override
    public List<NotifyInfo> getNotify(int page, int pageSize) {
        List<NotifyInfo> list = new ArrayList<>();
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        // Pages are 1-based and newest id first. For example, page 2 with pageSize 10 gives limit
        // 10 offset 10, which is rows 11 to 20 by descending notify_id. Both numbers are spliced
        // into the SQL text rather than bound.
        Cursor cursor = db.rawQuery("select * from notify_info order by notify_id desc limit " + pageSize + " offset " + (page - 1) * pageSize, null);
        NotifyInfo notifyInfo;
        while (cursor.moveToNext()) {
            notifyInfo = new NotifyInfo();
            notifyInfo.setId(cursor.getInt(cursor.getColumnIndex("notify_id")));
            notifyInfo.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
            notifyInfo.setPublishTime(cursor.getLong(cursor.getColumnIndex("publish_time")));
            notifyInfo.setIsStrong(cursor.getInt(cursor.getColumnIndex("is_strong")));
            notifyInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            notifyInfo.setColor(cursor.getString(cursor.getColumnIndex("title_color")));
            notifyInfo.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
            notifyInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            list.add(notifyInfo);
        }
        cursor.close();
        db.close();
        return list;
    }

    public NotifyInfo getNotifyInfo(String notifyId) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        // The id is bound as text. Only the first matching row is read, and null is returned when
        // no row matches.
        Cursor cursor = db.rawQuery("select * from notify_info where notify_id=?", new String[]{notifyId});
        NotifyInfo notifyInfo = null;
        if (cursor.moveToNext()) {
            notifyInfo = new NotifyInfo();
            notifyInfo.setId(cursor.getInt(cursor.getColumnIndex("notify_id")));
            notifyInfo.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
            notifyInfo.setPublishTime(cursor.getLong(cursor.getColumnIndex("publish_time")));
            notifyInfo.setIsStrong(cursor.getInt(cursor.getColumnIndex("is_strong")));
            notifyInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            notifyInfo.setColor(cursor.getString(cursor.getColumnIndex("title_color")));
            notifyInfo.setShortTitle(cursor.getString(cursor.getColumnIndex("short_title")));
            notifyInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        }
        cursor.close();
        db.close();
        return notifyInfo;
    }

    public void cleanExpirationData() {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        // publish_time is in seconds; mark notifications older than three days as read
        String time = String.valueOf(System.currentTimeMillis() / 1000 - 259200);
        // The cutoff is bound as a string, but the column's numeric affinity makes SQLite convert
        // it and compare numerically.
        db.execSQL("update notify_info set is_read = ?  where publish_time < ?", new Object[]{1,time});
        db.close();
    }

    @Override
    public int getNotifySize() {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        int sum = 0;
        Cursor cursor = db.rawQuery("select count(*) FROM notify_info",
                null);
        // count(*) without grouping returns exactly one row, and the count sits in column 0.
        if (cursor.moveToFirst()) {
            int columnIndex = 0;
            sum = cursor.getInt(columnIndex);
        }
        cursor.close();
        db.close();
        return sum;
    }

    @Override
    public boolean isExists(int notifyId) {
        SQLiteDatabase db = myDBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from notify_info where notify_id=?", new String[]{String.valueOf(notifyId)});
        // True when at least one row has that notify_id, so duplicate rows still give true.
        boolean result = cursor.moveToNext();
        cursor.close();
        db.close();
        return result;
    }
}
