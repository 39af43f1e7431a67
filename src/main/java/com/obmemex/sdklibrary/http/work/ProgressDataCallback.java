/*
 * Base DataCallback that shows an HttpProgress from onStart until onFinish. Since onFinish follows
 * both success and failure, the progress is dismissed on either path. onSuccess does nothing and
 * onFailure only logs, so a subclass overrides them to use the result.
 */
package com.obmemex.sdklibrary.http.work;

import com.obmemex.sdklibrary.http.progress.HttpProgress;
import com.obmemex.sdklibrary.util.HTLog;

import org.apache.http.Header;

/**
 * A DataCallback that shows the progress while the request runs.
 */
public class ProgressDataCallback<T> implements DataCallback<T> {

    /**
     * Must be non-null, because both onStart and onFinish call it without a check.
     */
    private HttpProgress mProgress;

    public ProgressDataCallback(HttpProgress progress) {
        mProgress = progress;
    }

    @Override
    public void onStart() {
        mProgress.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, T response) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
        // Logs the status and the raw body text; the error itself is not logged.
        HTLog.e("statusCode=" + statusCode + "---" + responseString);
    }

    @Override
    public void onFinish() {
        mProgress.dismiss();
    }
}
