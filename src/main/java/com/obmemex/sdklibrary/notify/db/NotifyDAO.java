package com.obmemex.sdklibrary.notify.db;

import com.obmemex.sdklibrary.notify.bean.NotifyInfo;

import java.util.List;

/**
 * Storage contract for notifications keyed by the server's notify_id, not by the local _id.
 */
public interface NotifyDAO {
    /**
     * 添加消息记录
     * @param notifyInfo 消息对象
     */
    void insertNotify(NotifyInfo notifyInfo);

    /**
     * 批量添加消息
     * @param list 消息集合
     */
    void insertNotifyList(List<NotifyInfo> list);

    /**
     * 删除信息
     * @param notifyId 消息ID
     */
    void deleteNotify(int notifyId);

    /**
     * 删除差集
     * @param list 服务端条目
     */
    void deleteDifNotifys(List<Integer> list);

    /**
     * 移除本地缓存中与服务器不一样的数据
     * @param list 服务器发现的消息
     */
    void removeDifferent(List<NotifyInfo> list);

    /**
     * 清理所有的信息
     */
    void clearNotify();

    /**
     * 更新信息
     * @param notifyId 消息ID号
     * @param isRead 是否已读
     */
    void updateNotify(int notifyId, boolean isRead);

    /**
     * 提取指定数量的消息
     */
    List<NotifyInfo> getNotify(int page,int pageSize);

    /**
     * 取出所有的信息
     * @return 消息记录条目
     */
    int getNotifySize();

    /**
     * 查询消息是否已经收取
     * @param notifyId 消息ID号
     * @return 是否存在
     */
    boolean isExists(int notifyId);
}
