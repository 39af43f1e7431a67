/*
 * Contract for saving and restoring download progress per thread, keyed by url and version: insert
 * a row, update its finished count, delete, list all rows for a version, and test for existence.
 */
package com.obmemex.sdklibrary.download.db;

import com.obmemex.sdklibrary.download.bean.ThreadInfo;

import java.util.List;

public interface ThreadDAO {
    /**
     * 插入线程信息
     *
     * @param threadInfo 线程实体类
     */
    public void insertThread(ThreadInfo threadInfo);

    /**
     * 删除线程信息
     */
    public void deleteThread(String url, String version);

    /**
     * 更新线程信息
     */
    public void updateThread(String url, String version, long finished);

    /**
     * 查询文件的线程信息
     */
    public List<ThreadInfo> getThread(String version);

    /**
     * 判断线程信息是否存在
     */
    public boolean isExists(String url, String version);
}
