/*
 * Receives the outcome of a permission request: a full grant, or the list of denied permission
 * names.
 */
package com.obmemex.sdklibrary.adapter.listener;

import java.util.List;

public interface PermissionListener {

    //授权成功
    void onGranted();

    //授权失败
    void onDenied(List<String> deniedPermissions);

    //解释权限的用途
    void onShouldShowRationale(List<String> deniedPermissions);
}
