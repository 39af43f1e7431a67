/*
 * Carries the update-check reply on top of the BaseResponse fields. Field and accessor names
 * mirror the snake_case reply keys, so no @JSONField mapping is needed. Every value, including
 * size and version, is kept as a string exactly as received, and any conversion is left to the
 * caller.
 */
package com.obmemex.sdklibrary.http.response;

/**
 * download: 升级包下载地址
 * description: 升级描述
 * package_version: 升级包版本号
 * package_size: 升级包大小
 * package_md5: 升级包校验关键字
 * sdk_version: 渠道SDK版本号
 */

public class UpdateRespense extends BaseResponse {


    private String download;
    /**
     * A string, so any numeric comparison needs parsing first.
     */
    private String package_size;
    private String sdk_version;
    private String description;
    private String package_version;
    private String package_md5;

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getPackage_size() {
        return package_size;
    }

    public void setPackage_size(String package_size) {
        this.package_size = package_size;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackage_version() {
        return package_version;
    }

    public void setPackage_version(String package_version) {
        this.package_version = package_version;
    }

    public String getPackage_md5() {
        return package_md5;
    }

    public void setPackage_md5(String package_md5) {
        this.package_md5 = package_md5;
    }


}
