package com.obmemex.sdklibrary.download.bean;

import java.io.Serializable;

/**
 * The file DownloadService fetches. id is the package version, version the SDK version,
 * fileName has no ".apk"; length and finished are in bytes.
 */
public class FileInfo implements Serializable {

    private int id;
    private String version;
    private String url;
    private String fileName;
    private long length;
    private long finished;

    public FileInfo(int id, String version, String url, String fileName, long length, long finished) {
        this.id = id;
        this.version = version;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }
}
