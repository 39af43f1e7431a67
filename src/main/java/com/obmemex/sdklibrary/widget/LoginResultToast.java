/*
 * Shows a short toast pinned to the top center of the screen that greets the currently signed-in
 * user by name. The constructor asks UserDataManager for the current user and passes the name to
 * init. init inflates the "toast_login" layout by resource name and installs it as the toast view.
 * It then writes the name, followed by a fixed suffix, into that layout's "tvw_login_tip" text
 * view.
 */
package com.obmemex.sdklibrary.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;

public class LoginResultToast extends Toast  {

    private WindowManager.LayoutParams mWmParams;
    private WindowManager mWindowManager;
    private View toastView;
    private TextView mToastText;
    private Context mContext;
    /**
     * Requires a current user, because the result of getCurrentUser() is dereferenced without a
     * check.
     */
    public LoginResultToast(Context context) {
        super(context);
        this.mContext = context;
        init(UserDataManager.instance(context).getCurrentUser().getUserName());
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(String text){
        mWindowManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        // The layout and the view id are resolved by name through GetResIdUtil, so resources with
        // exactly these names must exist.
        toastView = LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext,"layout","toast_login"),null,false);
        toastView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.setView(toastView);
        mToastText = toastView.findViewById(GetResIdUtil.getId(mContext,"id","tvw_login_tip"));
        setDuration(LENGTH_SHORT);
        // With zero offsets the toast sits flush with the top edge, centered horizontally.
        setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
        // The fixed suffix is appended after the user name, so an empty name leaves only the
        // suffix.
        mToastText.setText(text + "\uff0c\u6b22\u8fce\u8fdb\u5165\u6e38\u620f");
    }

    private void setParams(){
        mWmParams = new WindowManager.LayoutParams();
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.format = PixelFormat.TRANSLUCENT;
        mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWmParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;

    }
}
