/*
 * Single receiver through which SDKEvent objects are handed on.
 */
package com.obmemex.sdklibrary.callback;

import com.obmemex.sdklibrary.event.SDKEvent;

public interface SDKEventCallBack {
    void distribute(SDKEvent sdkEvent);
}
