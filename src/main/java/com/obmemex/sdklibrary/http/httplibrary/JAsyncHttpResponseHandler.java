package com.obmemex.sdklibrary.http.httplibrary;

import com.alibaba.fastjson.JSON;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.util.SelfLog;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * JHttpClient's handler: turns the body into the caller's class and hands it to a DataCallback.
 * String.class gets the raw UTF-8 body, any other class is parsed with fastjson (an empty body
 * gives null).
 */
public class JAsyncHttpResponseHandler<T> extends AsyncHttpResponseHandler {

    private Class<T> mClazz;
    private DataCallback<T> mCallback;

    public JAsyncHttpResponseHandler(Class<T> clazz, DataCallback<T> callback) {
        mClazz = clazz;
        mCallback = callback;
    }

    @Override
    public void onStart() {
        mCallback.onStart();
    }

    @Override
    public void onFinish() {
        mCallback.onFinish();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String response = getString(responseBody);
        T entity;
        try {
            // String.class skips parsing, so a body that is not JSON still reaches onSuccess.
            if (mClazz == String.class) {
                entity = (T) response;
            } else {
                entity = JSON.parseObject(response, mClazz);
            }
        } catch (Exception e) {
            // A body that fails to parse is reported as a failure that carries the success status
            // code and the raw text.
            SelfLog.e(JAsyncHttpResponseHandler.class.getSimpleName(), "statusCode=" + statusCode + "---" + e.getLocalizedMessage());
            mCallback.onFailure(statusCode, headers, response, e);
            return;
        }
        // Called outside the try, so an exception thrown by the caller's code is not reported
        // as a second, failed result.
        mCallback.onSuccess(statusCode, headers, entity);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // loopj may pass any Throwable, such as an Error. Wrapping it means the callback always
        // gets a non-null Exception.
        mCallback.onFailure(statusCode, headers, getString(responseBody),
                error instanceof Exception ? (Exception) error : new Exception(error));
    }

    private static String getString(byte[] bytes) {
        // A missing body stays null rather than becoming an empty string.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
