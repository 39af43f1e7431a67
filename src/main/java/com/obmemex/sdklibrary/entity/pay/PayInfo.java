/*
 * One payment request from the game, held as nine String fields, each with a getter and setter. It
 * is Serializable, so it can be put into an Intent or Bundle as an extra.
 */
package com.obmemex.sdklibrary.entity.pay;

import java.io.Serializable;

/**
 * Order details the game passes to QLGameSDK.pay. total_fee may carry a fraction, which is cut
 * off before sending; appstore_id is optional.
 */
public class PayInfo implements Serializable {

    private String uid;
    private String server_id;
    private String role_id;
    private String role_name;
    private String role_level;
    /**
     * Kept as text. Example: "6.99" is sent as 6, cut off rather than rounded to 7.
     */
    private String total_fee;
    private String cp_order_num;
    private String ext;
    private String appstore_id;

    /**
     * Leaves every field null until its setter is called. Nothing here checks that a field was
     * filled.
     */
    public PayInfo() {
    }

    /**
     * The getter and setter names follow the field names as they stand, underscores included.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getCp_order_num() {
        return cp_order_num;
    }

    public void setCp_order_num(String cp_order_num) {
        this.cp_order_num = cp_order_num;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getAppstore_id() {
        return appstore_id;
    }

    public void setAppstore_id(String appstore_id) {
        this.appstore_id = appstore_id;
    }
}
