/*
 * Result callback: a fastjson JSONObject on success, or a failure message.
 */
package com.obmemex.sdklibrary.callback;

import com.alibaba.fastjson.JSONObject;

public interface SDKNormalCallback {
    void onSuccess(JSONObject data);

    void onFailed(String message);
}
