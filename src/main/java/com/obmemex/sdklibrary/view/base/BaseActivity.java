/*
 * Base for SDK screens shown as pop-up activities whose window is sized and placed by a type code
 * fixed at construction. onCreate inflates the layout named by the subclass and runs the subclass
 * hooks in a set order. It then styles the window from the type and reports the activity to
 * QLGameSDK, and pause, resume and destroy are passed on to it the same way. The view manager and
 * platform fields are filled before the hooks run, and findView works only once the root view has
 * been stored.
 */
package com.obmemex.sdklibrary.view.base;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {
	/**弹框类型*/
	private int mType;

	protected SDKViewManager mViewManager;
	protected QLGamePlatform mPlatform;

	private View rootView;// 顶级布局（根）
	
	protected interface TYPE{
		/** 默认中心 */
		int TYPE_CENTER = 0;
		/** 底部居中 */
		int TYPE_BOTTOM = 1;

		/** 左边 */
		int TYPE_LEFT = 2;
		/** 右边 */
		int TYPE_RIGHT = 3;

		/** 全屏 */
		int TYPE_FULL_SCREEN = 4;

		/** 中间居中.宽度包围内容 */
		int TYPE_CENTER_WRAP = 5;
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

	/**
	 * The framework builds activities through a no-argument constructor, so each subclass supplies
	 * one that passes its TYPE constant here.
	 */
	public BaseActivity(int type) {
		super();
		this.mType = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout and every init hook finish before the window is sized.
		setContentView(setContextView());
		// 设置弹框的类型
		setWindowParams(mType);
		QLGameSDK.defaultSDK().onCreate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QLGameSDK.defaultSDK().onDestroyed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		QLGameSDK.defaultSDK().onPaused(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		QLGameSDK.defaultSDK().onResumed(this);
	}

	/**
	 * rootView is stored first so that findView works inside the hooks, and init fills
	 * mViewManager and mPlatform before initData can use them.
	 */
	public View setContextView() {
		View view = LayoutInflater.from(this).inflate(
				GetResIdUtil.getId(BaseActivity.this, "layout",
                        setLayoutName()),
				null, false);
		view.setMinimumWidth(10000);
		this.rootView = view;
		init();
		initData();
		initView();
		initListener();
		return view;
	}

	private void init() {
		mViewManager = SDKViewManager.instance(getApplication());
		mPlatform = QLGamePlatform.instance(BaseActivity.this);
	}

	/**
	 * 根据控件名字获取控件
	 */
	protected <T extends View> T findView(String name) {
		return (T) rootView.findViewById(GetResIdUtil.getId(
				this, "id", name));
	}


	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setWindowParams(int type) {
		Window win = this.getWindow();
		if (null == win)
			return;
		win.setDimAmount(0f);
		// 去掉Activity默认自带的padding
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = win.getAttributes();

		// Orientation picks the ratio: a 1920 px wide landscape screen gives 1920 × 0.55 = 1056 px
		// for the centre type, and a 1080 px wide portrait one gives 1080 × 0.9 = 972 px.
		boolean isHorizontalScreen = CommonUtil.getScreenDirection(this) == Configuration.ORIENTATION_LANDSCAPE;
		SelfLog.e("BaseActivity" + type);
		switch (type) {
			case TYPE.TYPE_CENTER:
				params.width = (int) (DisplayUtil.getWidthMetrics(this) * (isHorizontalScreen ? 0.55
						: 0.9));
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
				params.windowAnimations = GetResIdUtil.getId(this, "style", "MyDialogRightAnim");
				this.setFinishOnTouchOutside(false);
				break;
			// Only gravity changes here, so width and height keep the values the window already
			// had.
			case TYPE.TYPE_BOTTOM:
				params.gravity = Gravity.BOTTOM;
				break;
			// Side panels take half the width in landscape and 85% in portrait, run the full
			// height, and close on a tap outside, unlike the centred types.
			case TYPE.TYPE_LEFT:
				params.width = (int) (DisplayUtil.getWidthMetrics(this) * (isHorizontalScreen ? 0.5
						: 0.85));
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.START;
				params.windowAnimations = GetResIdUtil.getId(this, "style", "MyDialogLeftAnim");
				this.setFinishOnTouchOutside(true);
				break;
			case TYPE.TYPE_RIGHT:
				params.width = (int) (DisplayUtil.getWidthMetrics(this) * (isHorizontalScreen ? 0.5
						: 0.85));
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.END;
				params.windowAnimations = GetResIdUtil.getId(this, "style", "MyDialogRightAnim");
				this.setFinishOnTouchOutside(true);
				break;
			case TYPE.TYPE_FULL_SCREEN:
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			case TYPE.TYPE_CENTER_WRAP:
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.CENTER;
				params.windowAnimations = GetResIdUtil.getId(this, "style", "MyDialogRightAnim");
				this.setFinishOnTouchOutside(false);
				break;
		}
		win.setAttributes(params);
	}

	/**
	 * Only delegates, so the window size chosen in onCreate is not recomputed after rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
