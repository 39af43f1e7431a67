package com.obmemex.sdklibrary.http.httplibrary;

/**
 * loopj's form parameters. put ignores a null key or value; toString() gives the unencoded
 * "k=v&k=v" that request signing splits, getParamString() the URL-encoded form.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    @Override
    public String getParamString() {
        // Re-declared public so that code outside loopj's package can read the encoded string.
        return super.getParamString();
    }
}
