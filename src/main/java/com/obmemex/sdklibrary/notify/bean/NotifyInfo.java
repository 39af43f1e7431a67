/*
 * One notice as kept in the local store. getNotifyData builds it from an article entry with isRead
 * 0, and the unread check reads isRead back. It is a plain mutable bean with no validation, so
 * out-of-range flags are stored as given.
 */
package com.obmemex.sdklibrary.notify.bean;

/**
 * A notice as stored in notify.db. id is the server's notify_id, publishTime epoch seconds,
 * isRead and isStrong 0/1, color the title colour.
 */
public class NotifyInfo {

    /**
     * Checked with isExists before inserting, so each id is stored at most once.
     */
    private int id;
    /**
     * Only 0 counts as unread in FloatMenuDataManager; any other value is treated as read.
     */
    private int isRead;
    private long publishTime;
    /**
     * Parsed from the article's string, so "" arrives as 0.
     */
    private int isStrong;
    private String title;
    private String color;
    private String shortTitle;
    private String url;

    public NotifyInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public int getIsStrong() {
        return isStrong;
    }

    public void setIsStrong(int isStrong) {
        this.isStrong = isStrong;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
