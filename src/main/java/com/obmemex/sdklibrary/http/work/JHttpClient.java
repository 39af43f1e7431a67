package com.obmemex.sdklibrary.http.work;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.obmemex.sdklibrary.http.httplibrary.AsyncHttpResponseHandler;
import com.obmemex.sdklibrary.http.httplibrary.JAsyncHttpResponseHandler;
import com.obmemex.sdklibrary.http.httplibrary.RequestParams;

/**
 * Form POSTs through one shared client. Requests run off the UI thread; callbacks come on the
 * main thread.
 */
public class JHttpClient {

    /**
     * One static client serves every caller, so any setting changed on it applies to all requests.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient();

    /**
     * The reply body is given to callback as clazz: String.class gets the raw text, any other
     * class is parsed with fastjson.
     */
    public static <T> void post(Context context, String url, RequestParams params, Class<T> clazz, DataCallback<T> callback) {
        // Passing context lets loopj cancel this request together with others made for the same
        // context.
        mClient.post(context, url, params, new JAsyncHttpResponseHandler<T>(clazz, callback));
    }

    /**
     * The handler gets the raw bytes with no parsing and no DataCallback.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        mClient.post(url, params, handler);
    }
}
