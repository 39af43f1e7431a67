/*
 * Runs resumable HTTP downloads on worker threads and reports progress by broadcast. Each start
 * intent builds a DownloadThread for the given FileInfo. The thread first learns the file length
 * if it is unknown. It then finds or creates the thread_info record for the url and version,
 * requests the remaining byte range, and writes it into the file at the matching offset. A pause
 * or error saves the byte count so the next start resumes from it, and success deletes the record.
 */
package com.obmemex.sdklibrary.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.obmemex.sdklibrary.download.bean.FileInfo;
import com.obmemex.sdklibrary.download.bean.ThreadInfo;
import com.obmemex.sdklibrary.download.db.ThreadDAO;
import com.obmemex.sdklibrary.download.db.ThreadDAOImpl;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads the update apk named by the "fileinfo" extra into /QLGAME/downloads/, resumably:
 * ACTION_START starts (or resumes from the bytes recorded in thread_info), ACTION_PAUSE stops and
 * records how far it got. Progress goes out as ACTION_UPDATE broadcasts with "finished" 0-100.
 */
public class DownloadService extends Service {

    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    private static final String TAG = "DownloadService";

    /**
     * Created in onCreate, which runs before any onStartCommand, so threads always find it set.
     */
    private ThreadDAO mDao;
    private DownloadThread mDownloadThread;

    @Override
    public void onCreate() {
        super.onCreate();
        mDao = new ThreadDAOImpl(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_START.equals(intent.getAction())) {
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileinfo");
                SelfLog.e(TAG, "start " + fileInfo.getUrl());
                // Replaces the field, so a later pause reaches only this newest thread.
                mDownloadThread = new DownloadThread(fileInfo);
                mDownloadThread.start();
            } else if (ACTION_PAUSE.equals(intent.getAction())) {
                if (mDownloadThread != null) {
                    // Only sets the flag. The thread saves its progress and ends after its current
                    // buffer.
                    mDownloadThread.isPause = true;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Percent from 0 to 100, sent as the int extra "finished" on an ACTION_UPDATE broadcast.
     */
    private void sendProgress(int finished) {
        Intent intent = new Intent(ACTION_UPDATE);
        intent.putExtra("finished", finished);
        sendBroadcast(intent);
    }

    /**
     * 下载线程
     */
    private class DownloadThread extends Thread {

        private FileInfo mFileInfo;
        /**
         * Volatile because onStartCommand writes it on the service's thread while run reads it on
         * the download thread.
         */
        private volatile boolean isPause = false;

        DownloadThread(FileInfo fileInfo) {
            mFileInfo = fileInfo;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            InputStream input = null;
            ThreadInfo threadInfo = null;
            long finished = 0;
            try {
                // 文件长度
                if (mFileInfo.getLength() <= 0) {
                    // A length of zero or less means unknown, so a plain GET reads Content-Length.
                    // getContentLength gives -1 when that header is missing, which leads to the
                    // return below.
                    conn = (HttpURLConnection) new URL(mFileInfo.getUrl()).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        mFileInfo.setLength(conn.getContentLength());
                    }
                    // The probe connection is closed and cleared here so that finally does not
                    // disconnect it a second time.
                    conn.disconnect();
                    conn = null;
                    if (mFileInfo.getLength() <= 0) {
                        SelfLog.e(TAG, "no file length");
                        return;
                    }
                }
                long length = mFileInfo.getLength();
                // Looked up only once the length is known, since a new record's end is length - 1.
                threadInfo = getThreadInfo(length);
                finished = threadInfo.getFinish();

                File file = new File(DevicesUtil.getFilePath(DownloadService.this, "/QLGAME/downloads/") + "/" + mFileInfo.getFileName() + ".apk");
                raf = new RandomAccessFile(file, "rw");

                // Example: a record with start 0, end 999 and finished 400 requests bytes=400-999
                // and seeks the file to 400.
                long start = threadInfo.getStart() + finished;
                conn = (HttpURLConnection) new URL(mFileInfo.getUrl()).openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Range", "bytes=" + start + "-" + threadInfo.getEnd());
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // The server ignored the range and sends the whole file.
                    finished = 0;
                    // Both are reset, so the full body is written from offset 0 and counted from
                    // zero.
                    start = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    // Any other code ends the run without changing the saved record.
                    SelfLog.e(TAG, "response code " + code);
                    return;
                }
                raf.seek(start);

                input = conn.getInputStream();
                // Reads up to 4096 bytes per pass, and the pause flag is checked after each pass.
                byte[] buffer = new byte[4096];
                int len;
                // time marks the last broadcast, so updates go out at most about every 500 ms.
                long time = System.currentTimeMillis();
                while ((len = input.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    finished += len;
                    // 100 is sent only once the file is complete and closed
                    if (System.currentTimeMillis() - time > 500 && finished < length) {
                        time = System.currentTimeMillis();
                        // Example: 300000 of 1200000 bytes gives 25. finished is a long, so
                        // finished * 100 does not overflow for large files.
                        sendProgress((int) (finished * 100 / length));
                    }
                    if (isPause) {
                        // Saves how many bytes of the range are done, so the next start resumes
                        // after them. The file is closed in finally.
                        mDao.updateThread(threadInfo.getUrl(), threadInfo.getVersion(), finished);
                        return;
                    }
                }
                raf.close();
                // Cleared so that finally does not close the file again.
                raf = null;
                // With the record gone, a later start of the same url and version begins from byte
                // 0.
                mDao.deleteThread(threadInfo.getUrl(), threadInfo.getVersion());
                sendProgress(100);
            } catch (Exception e) {
                SelfLog.e(TAG, e.toString());
                // 保存进度，下次继续
                if (threadInfo != null) {
                    // finished includes the bytes from earlier runs, so the next start picks up
                    // where this one stopped. An error before the record exists saves nothing.
                    mDao.updateThread(threadInfo.getUrl(), threadInfo.getVersion(), finished);
                }
            } finally {
                try {
                    if (input != null) input.close();
                    if (raf != null) raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * The thread_info row of this url and version, or a new one covering the whole file.
         */
        private ThreadInfo getThreadInfo(long length) {
            // Records are fetched by version and matched on url here, so each record belongs to
            // one url and version pair.
            List<ThreadInfo> threads = mDao.getThread(mFileInfo.getVersion());
            for (ThreadInfo info : threads) {
                if (TextUtils.equals(info.getUrl(), mFileInfo.getUrl())) {
                    return info;
                }
            }
            ThreadInfo info = new ThreadInfo();
            // A single record covers the whole file, for example bytes 0 to 999 for a 1000-byte
            // file.
            info.setId(0);
            info.setVersion(mFileInfo.getVersion());
            info.setUrl(mFileInfo.getUrl());
            info.setStart(0);
            info.setEnd(length - 1);
            info.setFinish(0);
            // Stored at once, so a pause or error before the first byte still finds this record by
            // url and version.
            mDao.insertThread(info);
            return info;
        }
    }
}
