/*
 * Plain record of one saved account: ids, credentials, a login token, the registration date and
 * three flags. It has no logic, and every value is set through its setter.
 */
package com.obmemex.sdklibrary.entity.userData;

/**
 * A saved account. Stored with fastjson, so every field keeps a getter/setter pair; token is
 * null after logout, registerTime is "yyyyMMdd".
 */
public class UserData {

    private String uid;
    private String userName;
    private String pwd;
    private String token;
    /**
     * Being fixed-width yyyyMMdd text, plain string comparison orders these values by date.
     */
    private String registerTime;
    /**
     * The flags start false on a new object, and a flag missing from stored JSON keeps that
     * default.
     */
    private boolean auth;
    private boolean phone;
    private boolean vip;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    /**
     * Boolean getters use the is prefix, which fastjson reads as the property name, so the JSON
     * keys are auth, phone and vip.
     */
    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isPhone() {
        return phone;
    }

    public void setPhone(boolean phone) {
        this.phone = phone;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
