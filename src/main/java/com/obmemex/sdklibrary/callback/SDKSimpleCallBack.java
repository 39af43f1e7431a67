/*
 * Generic result callback: a typed value on success, or a message.
 */
package com.obmemex.sdklibrary.callback;

public interface SDKSimpleCallBack<T> {
    void onSuccess(T t);
    void onFailed(String message);
}
