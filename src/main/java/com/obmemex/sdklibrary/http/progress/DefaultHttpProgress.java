/*
 * Implements the progress interface with an Android ProgressDialog built once from the given
 * context. Each show() applies the stored title as the dialog message before displaying it, and
 * dismiss() acts only while the dialog is showing.
 */
package com.obmemex.sdklibrary.http.progress;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * @describe 进度控制默认的
 */

public class DefaultHttpProgress implements HttpProgress {
    private ProgressDialog mProgressDialog;
    private String mTitle;
    private Context mContext;


    /**
     * Creates the dialog here, so the context must be able to host a dialog.
     */
    public DefaultHttpProgress(Context context, String title) {
        mProgressDialog = new ProgressDialog(context);
        mTitle = title;
    }

    @Override
    public void show() {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(mTitle);
            mProgressDialog.show();
        }
    }

    @Override
    public void dismiss() {
        // The isShowing check makes dismiss safe to call before show or twice in a row.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
