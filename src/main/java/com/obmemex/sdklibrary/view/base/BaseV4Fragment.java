/*
 * Support fragment base that inflates a layout named by the subclass and fetches the shared view,
 * platform and event managers. It then runs initData, initView and initListener in that order
 * before returning the view. findView searches the stored root, so it works from the hooks onward.
 */
package com.obmemex.sdklibrary.view.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;

public abstract class BaseV4Fragment extends Fragment {


    protected View rootView;

    protected SDKViewManager mViewManager;
    protected QLGamePlatform mPlatform;
    protected SDKEventManager mEventManager;


    /**
     * 布局名
     */
    protected abstract String setLayoutName();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against container for its layout params but not attached, since the fragment
        // manager adds the returned view itself.
        rootView = inflater.inflate(
                GetResIdUtil.getId(getActivity(), "layout", setLayoutName()), container,
                false);
        init();
        initData();
        initView(rootView);
        initListener();
        return rootView;
    }

    /**
     * 初始化监听
     */
    protected abstract void initListener();

    /**
     * 初始化控件
     */
    protected abstract void initView(View rootView);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 根据控件名字获取控件
     */
    protected <T extends View> T findView(String name){
        return (T) rootView.findViewById(GetResIdUtil.getId(getActivity(), "id", name));
    }

    /**
     * getActivity is non-null here because onCreateView runs while the fragment is attached.
     */
    private void init() {
        mViewManager = SDKViewManager.instance(getActivity().getApplication());
        mPlatform = QLGamePlatform.instance(getActivity());
        mEventManager = SDKEventManager.instance();
    }

}
