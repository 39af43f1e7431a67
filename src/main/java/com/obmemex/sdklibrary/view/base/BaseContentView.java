/*
 * RelativeLayout that wraps a given content view, stretches both to fill their parent, and then
 * lets subclasses set themselves up. The constructor fetches the shared view, platform and event
 * managers from the content view's context. It then calls initData, initView and initListener in
 * that order. isCanBack, getName, onRefresh and onDestroy are left for callers and subclasses to
 * use or override.
 */
package com.obmemex.sdklibrary.view.base;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;

public abstract class BaseContentView extends
        RelativeLayout {

    protected QLGamePlatform mPlatform;
    protected SDKViewManager mViewManager;
    protected SDKEventManager mEventManager;

    protected View rootView;
    protected Context mContext;

    protected abstract void initData();

    protected abstract void initView(View view);// 初始化布局

    protected abstract void initListener();// 初始化监听

    public boolean isCanBack() {
        return false;
    }


    public abstract String getName();

    public abstract void onRefresh();

    public void onDestroy(){

    }

    /**
     * The hooks run inside this constructor, before any subclass field initializers, so subclass
     * fields assigned at their declaration are still unset while the hooks execute.
     */
    public BaseContentView(Context context, View contentView) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootView = contentView;
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContext = rootView.getContext();
        this.addView(rootView);
        // The cast assumes the application context is an Application instance.
        mViewManager = SDKViewManager.instance((Application) mContext.getApplicationContext());
        mPlatform = QLGamePlatform.instance(mContext);
        mEventManager = SDKEventManager.instance();
        initData();
        initView(rootView);
        initListener();
    }

    /**
     * 根据控件名字获取控件
     */
    protected <T extends View> T findView(String name) {
        return (T) rootView
                .findViewById(GetResIdUtil.getId(mContext, "id", name));
    }

}
