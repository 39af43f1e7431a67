/*
 * A serializable record of one locally kept order: order id, status, user id, update time and two
 * free strings, ext and data. Every field is a String with a getter and setter.
 */
package com.obmemex.sdklibrary.entity.pay;

import java.io.Serializable;

/**
 * A locally recorded order, kept by OrderDataManager as fastjson. status "1" = reported,
 * "-1" = pending; updateTime is epoch milliseconds as a String.
 */
public class LocalOrderInfo implements Serializable {

    private String order_id;
    private String status;
    private String uid;
    /**
     * Epoch milliseconds kept as text. Parse it before comparing, since plain string order is
     * wrong when lengths differ.
     */
    private String updateTime;
    private String ext;
    private String data;

    /**
     * fastjson writes and reads the fields through these getter and setter pairs, so renaming one
     * changes the stored JSON key.
     */
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
