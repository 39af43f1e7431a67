package com.obmemex.sdklibrary.download.bean;

/**
 * A row of thread_info: the byte range start..end of one download thread and how far it got.
 * id is thread_id, finish the "finished" column.
 */
public class ThreadInfo {

    private int id;
    private String version;
    private String url;
    /**
     * start and end are inclusive byte offsets, as in an HTTP Range header; finish counts bytes
     * written from start. A new row for a 1000-byte file holds 0 and 999.
     */
    private long start;
    private long end;
    private long finish;

    public ThreadInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getFinish() {
        return finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }
}
