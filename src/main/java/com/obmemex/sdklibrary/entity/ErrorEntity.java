/*
 * An SDK error as one of the ERROR_TYPE kinds plus a message, on top of the BaseResponse fields.
 */
package com.obmemex.sdklibrary.entity;

import com.obmemex.sdklibrary.http.response.BaseResponse;

/**
 * Payload of the "error event"; a null error type only shows the message.
 */
public class ErrorEntity extends BaseResponse {

    private ERROR_TYPE errorType;
    private String errorMsg;

    public ERROR_TYPE getErrorType() {
        return errorType;
    }

    public void setErrorType(ERROR_TYPE errorType) {
        this.errorType = errorType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * These are the kinds the game receives as the first argument of SDKCallback.onFailed.
     */
    public enum ERROR_TYPE {
        ERROR_INIT,
        ERROR_LOGIN,
        ERROR_PAY,
        ERROR_REGISTER,
        ERROR_LOGOUT,
        ERROR_CONTEXT
    }
}
