/*
 * Base for SDK dialogs whose layout comes from a resource named by the subclass and whose window
 * is sized and placed by a type code. Creation inflates the layout, registers the dialog with the
 * shared view manager and runs the subclass hooks in a fixed order. Each later show re-applies the
 * window attributes for the orientation current at that moment.
 */
package com.obmemex.sdklibrary.view.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;

public abstract class BaseDialog extends Dialog implements
        View.OnClickListener {

    protected SDKViewManager mViewManager;
    protected QLGamePlatform mPlatform;

    private View rootView;// 顶级布局（根）

    /** 弹框类型 */
    private int mType;
    /**
     * Same codes as the activity base plus TYPE_CENTER_VERTICAL_WRAP; any other value leaves size
     * and gravity as the theme set them.
     */
    protected interface TYPE{
        /** 默认中心 */
        int TYPE_CENTER = 0;
        /** 底部居下 */
        int TYPE_BOTTOM = 1;

        /** 左边 */
        int TYPE_LEFT = 2;
        /** 右边 */
        int TYPE_RIGHT = 3;

        /** 全屏 */
        int TYPE_FULL_SCREEN = 4;

        /** 中间居中.宽度包围内容 */
        int TYPE_CENTER_WRAP = 5;

        /** 中间居中.高度包围内容*/
        int TYPE_CENTER_VERTICAL_WRAP = 6;
    }


    /**
     * 布局名
     */
    protected abstract String setLayoutName();


    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化控件
     */
    protected abstract void initView();


    /**
     * 初始化监听
     */
    protected abstract void initListener();



    protected Context mContext;

    /**
     * Looks up the library's MyDialogStyle theme by name; the next constructor takes an explicit
     * theme instead.
     */
    public BaseDialog(@NonNull Context mContext, int mType) {
        super(mContext, GetResIdUtil.getId(mContext, "style", "MyDialogStyle"));
        this.mType = mType;
        this.mContext = mContext;
    }

    public BaseDialog(@NonNull Context mContext, int mType, int themeResid) {
        super(mContext, themeResid);
        this.mType = mType;
        this.mContext = mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog runs onCreate on its first show, so inflation, manager registration and the hooks
        // happen then, not in the constructor.
        setContentView(setContextView());
    }
    
    /**
     * rootView is stored before the hooks so findView works within them, and init runs first so
     * mViewManager and mPlatform are ready for initData.
     */
    public View setContextView() {
        View view = LayoutInflater.from(mContext).inflate(
                GetResIdUtil.getId(mContext, "layout", setLayoutName()), null, false);
        view.setMinimumWidth(10000);
        this.rootView = view;
        init();
        initData();
        initView();
        initListener();
        return view;
    }

    @Override
    public void show() {
        super.show();
        // Attributes are applied after super.show, once the window exists, and again on every
        // later show.
        setWindowParams(mType);
    }

    private void init() {
        // 将自己添加到控制器中
        mViewManager = SDKViewManager.instance((Application) mContext.getApplicationContext());
        // Runs once per creation of the dialog, alongside the layout inflation.
        mViewManager.addView(this);
        mPlatform = QLGamePlatform.instance(mContext);
    }

    /**
     * 根据控件名字获取控件
     */
    protected <T extends View> T findView(String name) {
        // Valid only after onCreate has stored rootView; before that rootView is null.
        return (T) rootView
                .findViewById(GetResIdUtil.getId(getContext(), "id", name));
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setWindowParams(int type){
        Window win = this.getWindow();
        if (null == win) return;
        win.setDimAmount(0F);
        //去掉Activity默认自带的padding
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = win.getAttributes();

        boolean isHorizontalScreen = CommonUtil.getScreenDirection(getContext()) == Configuration.ORIENTATION_LANDSCAPE;
        SelfLog.e("BaseDialog" + type);
        switch (type){
            case TYPE.TYPE_CENTER:
                // For example, a 1920×1080 landscape screen gives 1056×756 px, and a 1080×1920
                // portrait one gives 864×1152 px.
                params.width = (int) (DisplayUtil.getWidthMetrics(getContext()) * (isHorizontalScreen ? 0.55 : 0.8));
                params.height = (int) (DisplayUtil.getHeightMetrics(getContext()) * (isHorizontalScreen ? 0.7 : 0.6));
                params.gravity = Gravity.CENTER;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
                this.setCanceledOnTouchOutside(false);
                break;
            case TYPE.TYPE_BOTTOM:
                params.gravity = Gravity.BOTTOM;
                break;
            // Landscape gives a full-height panel half the screen wide at the start edge. Portrait
            // gives a full-width sheet 60% of the height anchored bottom-start, for example 1152
            // px on a 1920 px tall screen. This case leaves the touch-outside setting as it was.
            case TYPE.TYPE_LEFT:
                params.width = isHorizontalScreen ? (int)(DisplayUtil.getWidthMetrics(getContext()) * 0.5) : ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = isHorizontalScreen ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (DisplayUtil.getHeightMetrics(getContext()) * 0.6);
                params.gravity = isHorizontalScreen ? Gravity.START : Gravity.START | Gravity.BOTTOM;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogLeftAnim");
                break;
            // Mirror of the left case at the end edge, with the right-side animation.
            case TYPE.TYPE_RIGHT:
                params.width = isHorizontalScreen ? (int)(DisplayUtil.getWidthMetrics(getContext()) * 0.5) : ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = isHorizontalScreen ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (DisplayUtil.getHeightMetrics(getContext()) * 0.6);
                params.gravity = isHorizontalScreen ? Gravity.END : Gravity.END | Gravity.BOTTOM;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
                break;
            case TYPE.TYPE_FULL_SCREEN:
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case TYPE.TYPE_CENTER_WRAP:
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
                this.setCanceledOnTouchOutside(false);
                break;
            // Width is as for TYPE_CENTER but height follows the content, and unlike the other
            // centred types a tap outside cancels the dialog.
            case TYPE.TYPE_CENTER_VERTICAL_WRAP:
                params.width = (int) (DisplayUtil.getWidthMetrics(getContext()) * (isHorizontalScreen ? 0.55 : 0.8));
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
                this.setCanceledOnTouchOutside(true);
                break;
        }
        win.setAttributes(params);
    }

}
