/*
 * Receives the results of the SDK's init, login, pay and logout calls as success flags. onFailed
 * carries an error type and a message.
 */
package com.obmemex.sdklibrary.callback;

import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;

public interface SDKCallback {
    void onInit(boolean result,InitInfo initInfo);

    void onLogin(boolean result,String userId,String username,String sessionKey);

    void onPay(boolean result);

    void onLogout(boolean result);

    void onFailed(ErrorEntity.ERROR_TYPE type,String message);
}
