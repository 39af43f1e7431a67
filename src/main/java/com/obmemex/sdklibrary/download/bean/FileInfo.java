package com.obmemex.sdklibrary.download.bean;

import java.io.Serializable;

/**
 * The file DownloadService fetches. id is the package version, version the SDK version,
 * fileName has no ".apk"; length is in bytes. The downloaded part is kept per thread (ThreadInfo),
 * so finished is not kept here.
 */
public class FileInfo implements Serializable {

    private int id;
    private String version;
    private String url;
    private String fileName;
    private long length;

    /**
     * finished is accepted but not stored; progress for resuming lives in thread_info.
     */
    public FileInfo(int id, String version, String url, String fileName, long length, long finished) {
        this.id = id;
        this.version = version;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLength() {
        return length;
    }

    /**
     * DownloadService sets this from the response length when none was given.
     */
    public void setLength(long length) {
        this.length = length;
    }
}
