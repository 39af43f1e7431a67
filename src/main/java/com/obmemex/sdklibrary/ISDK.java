/*
 * Contract for a platform SDK adapter. Each game operation (init, login, logout, register, exit,
 * pay, role-data submission and a generic execute) takes the current Activity and a
 * SdkOperateParams object. getSid returns an id string.
 */
package com.obmemex.sdklibrary;

import android.app.Activity;

import com.obmemex.sdklibrary.param.SdkOperateParams;

public interface ISDK {

    void init(Activity act, final SdkOperateParams params);

    void login(Activity act, SdkOperateParams params);

    void logout(Activity act, SdkOperateParams params);

    void register(Activity act, SdkOperateParams params);

    void exit(Activity act, SdkOperateParams params);

    void pay(Activity act, SdkOperateParams params);

    void submitRoleData(Activity act, SdkOperateParams params);

    String getSid();

    void execute(Activity act, SdkOperateParams params);
}
