package com.obmemex.sdklibrary.http.httplibrary;

import android.os.Looper;

import org.apache.http.Header;

/**
 * loopj's raw response handler, with its callbacks always on the main looper. A request that gets
 * no response at all fails with status 0.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    public AsyncHttpResponseHandler() {
        // Passing the main looper makes loopj post every callback to the UI thread, even if the
        // handler is built on a worker thread.
        super(Looper.getMainLooper());
    }

    /**
     * Declared abstract again so each subclass must handle success and failure itself.
     */
    @Override
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    @Override
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
