package com.obmemex.sdklibrary.http.response;

/**
 * Common reply head: state "1" means success, any other state is a numeric error code.
 */
public class BaseResponse {

    /**
     * Kept as a String, so success is checked as "1".equals(state), not by numeric comparison.
     */
    private String state;
    private String msg;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
