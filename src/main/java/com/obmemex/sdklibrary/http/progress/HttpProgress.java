/*
 * Lets request code show and hide progress without depending on a dialog type.
 */
package com.obmemex.sdklibrary.http.progress;

/**
 * @describe 进度条的控制
 */

public interface HttpProgress {
    void show();

    void dismiss();
}
