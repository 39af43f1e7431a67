package com.obmemex.sdklibrary.http.work;

import org.apache.http.Header;

/**
 * Result of a JHttpClient request, on the main thread: onStart, then onSuccess or onFailure, then
 * onFinish. statusCode is the HTTP status, or 0 when no response arrived.
 */
public interface DataCallback<T> {

    void onStart();

    /**
     * response is null when the body was empty.
     */
    void onSuccess(int statusCode, Header[] headers, T response);

    /**
     * responseString is null when no body arrived, and error is never null. When parsing fails,
     * statusCode is the success status.
     */
    void onFailure(int statusCode, Header[] headers, String responseString, Exception error);

    void onFinish();
}
