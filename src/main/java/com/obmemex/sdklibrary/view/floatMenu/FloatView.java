/*
 * Shows a floating logo in its own application window that the user can drag; on release it snaps
 * to the nearer screen edge, and after a delay it fades and slides half off that edge. Tapping the
 * logo toggles a menu whose entries each open an AccountDialog on a chosen tab through
 * SDKViewManager. Unread badges follow the callbacks registered with FloatMenuDataManager in the
 * constructor, which destroy() unregisters. Touch handling, show() and the Timer share mCanHide,
 * mIsRight and one set of window LayoutParams. The Timer's hide step is posted to a Handler so
 * that view and window changes run on the Handler's thread, not the Timer thread.
 */
package com.obmemex.sdklibrary.view.floatMenu;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.contentView.AccountBindPhoneContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;
import com.obmemex.sdklibrary.view.dialog.HTBindPromptingDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends FrameLayout implements View.OnTouchListener {

    /**
     * Screen size in pixels, read in init and again on every configuration change; the width
     * decides where the logo snaps.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Touch point inside the view at ACTION_DOWN. It is subtracted from the raw screen coordinates
     * while dragging so the window does not jump under the finger, and it is reset to 0 after
     * release.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Becomes true once a move passes the 3 px threshold, so the root click listener does not
     * toggle the menu at the end of a drag; it is cleared on each ACTION_DOWN.
     */
    private boolean mDraging;
    private Context mContext;
    /**
     * The one LayoutParams object passed to every addView and updateViewLayout call; its x and y
     * hold the window's screen position.
     */
    private WindowManager.LayoutParams mWmParams;
    private WindowManager mWindowManager;
    private LinearLayout mLlFloatMenu;
    private RelativeLayout mRltLogo;
    private RelativeLayout mRltRedEnvelope;
    /**
     * Edge the logo is docked to, set on release; it picks the hide image, the slide direction and
     * which side the menu opens on.
     */
    private boolean mIsRight;
    /**
     * Armed by timerForHide and cleared by the first hide message. While it is false after a hide,
     * ACTION_DOWN and show() slide the logo back in.
     */
    private boolean mCanHide;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ImageView mIvFloatLogo;

    private TextView mTvAccount;
    private TextView mTvRedEnvelope;
    private TextView mTvGift;
    private TextView mTvNotify;
    private TextView mTvwService;
    private TextView mTvwUpdate;

    private ImageView mIvwTotalUnRead;
    private ImageView mIvwGiftUnRead;
    private ImageView mIvwNotifyUnRead;
    private ImageView mIvwUpdateUnRead;

    /**
     * Replaced by a new dialog each time a menu entry or the bind prompt opens the account screen.
     */
    public AccountDialog mAccountDialog;
    private SDKViewManager mViewManager;
    /**
     * Natural width of the inflated layout, measured in createView; half of it is the distance the
     * logo slides toward the edge when hidden.
     */
    private int viewWidth;
    private FloatMenuDataManager mDataManager;
    /**
     * Kept so that destroy() can unregister the same callback instance it registered.
     */
    private FloatMenuDataManager.NewMessageCallback mNewMessageCallback;

    public FloatView(Context context) {

        super(context);
        mDataManager = FloatMenuDataManager.instance(context);
        init(context);
        // Each callback sets its own badge first and then recomputes the logo badge, because
        // checkTotalUnRead reads the three badges' current visibility.
        mDataManager.addNewMessageCallBack(mNewMessageCallback = new FloatMenuDataManager.NewMessageCallback() {
            @Override
            public void onCheckGiftNewMessage(boolean isHasUnRead) {
                SelfLog.e("onCheckGiftNewMessage,isHasUnRead == " + isHasUnRead);
                mIvwGiftUnRead.setVisibility(isHasUnRead ? VISIBLE : GONE);
                checkTotalUnRead();
            }

            @Override
            public void onCheckNotifyNewMessage(boolean isHasUnRead) {
                mIvwNotifyUnRead.setVisibility(isHasUnRead ? VISIBLE : GONE);
                checkTotalUnRead();
            }

            @Override
            public void onCheckSdkUpdateNewMessage(boolean isHasUnRead) {
                mIvwUpdateUnRead.setVisibility(isHasUnRead ? VISIBLE : GONE);
                checkTotalUnRead();
            }
        });
        // Requests gift, notify and update data when the view is built.
        mDataManager.getGiftData(null);
        mDataManager.getNotifyData(null, 1);
        mDataManager.getUpdateData();
        HTLog.e(">>>>>>>>>user_phone_hint == " + user_phone_hint);
        // The static flag is read only here, so setting it after construction has no effect on an
        // existing view.
        if (user_phone_hint) {
            checkPromptingFlag();
        }
    }

    /**
     * Static switch read by the constructor; when true, building a view may show the bind-phone
     * prompt.
     */
    public static boolean user_phone_hint;

    /**
     * Does nothing without a current user. The prompt shows when no "no again" flag is stored for
     * this uid. When the flag is set, it shows only if the stored NO_AGAIN_DATE differs from
     * today's yyyyMMdd string. For example, if the flag is set and the stored date equals today,
     * nothing appears. The date key has no uid in it, so all users share it.
     */
    public void checkPromptingFlag() {
        final UserData userData = UserDataManager.instance(mContext).getCurrentUser();
        if (userData == null) {
            return;
        }
        String uid = userData.getUid();
        boolean spNoAgainFlag = (boolean) SharedPreferenceUtil.getPreference(mContext, "NO_AGAIN_FLAG_" + uid, false);
        HTLog.i(">>>>>>>>>>spNoAgainFlag == " + spNoAgainFlag);
        if (!spNoAgainFlag) {
            showPromptingDialog(mContext, userData);
        } else {
            String curDateStr = CommonUtil.formatCurDateStr("yyyyMMdd");
            String spDateStr = (String) SharedPreferenceUtil.getPreference(mContext, "NO_AGAIN_DATE", "");
            HTLog.i(">>>>>>>>>>curDateStr == " + curDateStr);
            HTLog.i(">>>>>>>>>>spDateStr == " + spDateStr);
            if (!curDateStr.equals(spDateStr)) {
                showPromptingDialog(mContext, userData);
            }
        }
    }


    /**
     * Returns early if any dialog held by SDKViewManager is currently showing, so the prompt never
     * opens over another SDK dialog.
     */
    private void showPromptingDialog(Context context, final UserData userData) {
        if (mViewManager.getDialogMap().size() > 0) {
            for (Map.Entry<String, BaseDialog> entry : mViewManager.getDialogMap().entrySet()) {
                HTLog.e("key == " + entry.getKey() + "   ;value == " + entry.getValue());
                if (entry.getValue().isShowing()) {
                    return;
                }
            }
        }
        HTBindPromptingDialog htBindPromptingDialog = new HTBindPromptingDialog(context, userData, new HTBindPromptingDialog.OnButtonListener() {
            @Override
            public void onSure() {
                // Opens the account dialog first, then replaces its content with the bind-phone
                // screen, found by the dialog's class simple name.
                openUserCenter();
                ContentViewManager contentViewManager = ContentViewManager.instance();
                AccountBindPhoneContent accountBindPhoneContent = new AccountBindPhoneContent(mContext);
                contentViewManager.showContentIntoView(AccountDialog.class.getSimpleName(), accountBindPhoneContent);
            }

            @Override
            public void onCancel() {

            }
        });
        htBindPromptingDialog.show();
    }

    /**
     * The logo badge is visible if any of the gift, notify or update badges is visible, and hidden
     * only when all three are gone.
     */
    private void checkTotalUnRead() {
        int visibility = GONE;
        if (mIvwGiftUnRead.getVisibility() == VISIBLE
                || mIvwNotifyUnRead.getVisibility() == VISIBLE
                || mIvwUpdateUnRead.getVisibility() == VISIBLE) {
            visibility = VISIBLE;
        }
        mIvwTotalUnRead.setVisibility(visibility);
    }

    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    private final int HANDLER_TYPE_CANCEL_ANIM = 101;

    /**
     * The no-argument Handler uses the looper of the thread that builds the view. The TimerTask
     * runs on the Timer's own thread and only sends messages here, so the window and animation
     * calls run on the Handler thread.
     */
    Handler mTimerHandler = new Handler() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
                // The flag is checked and cleared together, so the repeating timer hides the logo
                // once; later ticks do nothing until timerForHide arms the flag again.
                if (mCanHide) {
                    mCanHide = false;
                    // The window becomes 70% opaque, and the menu is closed before the logo is
                    // swapped for the edge image.
                    mWmParams.alpha = 0.7f;
                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                    refreshFloatMenu(mIsRight);
                    mLlFloatMenu.setVisibility(GONE);
                    if (mIsRight) {
                        mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "float_view_hide_right"));
                        // Slides by half the measured width toward the docked edge. For example,
                        // with viewWidth 120, translationX animates from 0 to 60 on the right edge
                        // or to -60 on the left edge.
                        ObjectAnimator.ofFloat(FloatView.this, "translationX", new float[]{0, viewWidth / 2}).start();
                    } else {
                        mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "float_view_hide_left"));
                        ObjectAnimator.ofFloat(FloatView.this, "translationX", new float[]{0, -viewWidth / 2}).start();
                    }
                }
            }
        }

    };

    private void init(Context context) {

        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // getApplicationContext() is cast to Application, which SDKViewManager.instance requires.
        mViewManager = SDKViewManager.instance((Application) context.getApplicationContext());
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        //WindowManager.LayoutParams的相关设置
        mWmParams = new WindowManager.LayoutParams();
        //设置window type
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //设置图片格式
        mWmParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The height read from metrics above is replaced by the display's getHeight() value before
        // it is used.
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWmParams.x = 0;
        // Starts docked left at one fifth of the screen height; on a 1920 px tall screen, y is
        // 384.
        mWmParams.y = mScreenHeight / 5;
        //设置悬浮窗口长宽数据
        mWmParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        mWmParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // The content is inflated and measured before the window is attached, so viewWidth is
        // known before the first hide.
        addView(createView(context));
        mWindowManager.addView(this, mWmParams);
        // The Timer is created last; timerForHide schedules on it, so it must not run before init.
        mTimer = new Timer();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        int x = mWmParams.x;
        int y = mWmParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = y;
                } else {
                    mWmParams.x = x;
                    mWmParams.y = y;
                }
                break;
            }

            case Configuration.ORIENTATION_LANDSCAPE: {
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = y;
                } else {
                    mWmParams.x = x;
                    mWmParams.y = y;
                }
                break;
            }
            default:
                break;
        }
        mWindowManager.updateViewLayout(this, mWmParams);
    }

    private View createView(final Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and view ids are looked up by name through GetResIdUtil, and the layout is
        // inflated with no parent; it becomes this FrameLayout's only child.
        View view = inflater.inflate(GetResIdUtil.getId(getContext(), "layout", "layout_float_view"), null);
        mIvFloatLogo = view.findViewById(GetResIdUtil.getId(mContext, "id", "ivw_logo"));
        mRltLogo = view.findViewById(GetResIdUtil.getId(mContext, "id", "rlt_logo"));
        mLlFloatMenu = view.findViewById(GetResIdUtil.getId(mContext, "id", "ll_menu"));
        mRltRedEnvelope = view.findViewById(GetResIdUtil.getId(mContext, "id", "rlt_red_envelope"));
        mIvwTotalUnRead = view.findViewById(GetResIdUtil.getId(context, "id", "ivw_total_unread"));
        mIvwGiftUnRead = view.findViewById(GetResIdUtil.getId(context, "id", "ivw_gift_unread"));
        mIvwNotifyUnRead = view.findViewById(GetResIdUtil.getId(context, "id", "ivw_notify_unread"));
        mIvwUpdateUnRead = view.findViewById(GetResIdUtil.getId(context, "id", "ivw_update_unread"));
        mTvAccount = view.findViewById(GetResIdUtil.getId(context, "id", "tvw_account"));
        // Each menu entry closes the menu and opens its screen; every open method also calls
        // visibilityToggle, which hides the floating view.
        mTvAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlFloatMenu.setVisibility(GONE);
                openUserCenter();
            }
        });

        // The red-envelope row and its listener are set up only when the flag is on; otherwise
        // mTvRedEnvelope stays null and the default logo image from the layout is kept.
        if (SDKParams.RED_ENVELOPE_FLAG) {//红包开启状态
            mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "fb_red_envelope_icon"));
            mRltRedEnvelope.setVisibility(VISIBLE);
            mTvRedEnvelope = view.findViewById(GetResIdUtil.getId(context, "id", "tvw_red_envelope"));
            mTvRedEnvelope.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //抢红包按钮
                    openRedEnvelope();
                    mLlFloatMenu.setVisibility(GONE);
                }
            });
        }
        mTvGift = view.findViewById(GetResIdUtil.getId(context, "id", "tvw_gift"));
        mTvGift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openGift();
                mLlFloatMenu.setVisibility(GONE);
            }
        });
        mTvNotify = view.findViewById(GetResIdUtil.getId(context, "id", "tvw_notice"));
        mTvNotify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotify();
                mLlFloatMenu.setVisibility(GONE);
            }
        });

        mTvwService = view.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_service"));
        mTvwService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openService();
                mLlFloatMenu.setVisibility(GONE);
            }
        });
        mTvwUpdate = view.findViewById(GetResIdUtil.getId(context, "id", "tvw_update"));
        mTvwUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdate();
                mLlFloatMenu.setVisibility(GONE);
            }
        });
        //调用控件触摸事件
        view.setOnTouchListener(this);
        //调用控件点击事件
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mDraging) {
                    if (mLlFloatMenu.getVisibility() == VISIBLE) {
                        mLlFloatMenu.setVisibility(GONE);
                    } else {
                        mLlFloatMenu.setVisibility(VISIBLE);
                    }
                }
            }
        });


        // Measuring with UNSPECIFIED in both directions gives the layout's natural width before
        // any parent has laid it out.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        viewWidth = view.getMeasuredWidth();

        return view;
    }

    /**
     * Always returns false, so the root view's click listener still receives a click once a touch
     * ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any pending auto-hide is cancelled as soon as the user touches the logo; ACTION_UP
        // starts a new timer.
        removeTimerTask();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                // Restores the normal logo, or the red-envelope logo when that feature is on, at
                // full opacity. If the logo was hidden (mCanHide false), it slides back from half
                // off the edge to 0.
                mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "xf_icon"));
                if (SDKParams.RED_ENVELOPE_FLAG) {//红包开启状态
                    mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "fb_red_envelope_icon"));
                }
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);
                mDraging = false;
                if (!mCanHide) {
                    ObjectAnimator.ofFloat(this, "translationX", new float[]{mIsRight ? viewWidth / 2 : -viewWidth / 2, 0}).start();
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // The current touch point is compared with the point recorded on ACTION_DOWN. A
                // drag starts only after more than 3 px of movement on either axis, so small
                // jitter during a tap still counts as a click.
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // 如果移动量大于3才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > 3
                        || Math.abs(mTouchStartY - mMoveStartY) > 3) {
                    mDraging = true;
                    // 更新浮动窗口位置参数
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    mLlFloatMenu.setVisibility(GONE);
                    return false; // 此处必须返回false，否则OnClickListener获取不到监听
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Snaps to the nearer edge. With a 1080 px wide screen, x = 600 is at least 540,
                // so x becomes 1080 and the logo is right-docked; x = 300 goes to 0 and is
                // left-docked.
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                }
                mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "xf_icon"));
                if (SDKParams.RED_ENVELOPE_FLAG) {//红包开启状态
                    mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "fb_red_envelope_icon"));
                }
                // The menu is moved to the new side and the auto-hide timer is armed before the
                // final position is applied.
                refreshFloatMenu(mIsRight);
                timerForHide();

                mWindowManager.updateViewLayout(this, mWmParams);
                mTouchStartY = mTouchStartX = 0;
                break;
        }
        return false;
    }

    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Exceptions are caught, for example when the view is no longer attached to the WindowManager.
     */
    private void removeFloatView() {
        try {
            mWindowManager.removeView(FloatView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a hide message right away, but the Handler acts on it only if mCanHide is set; the
     * pending timer task is then cancelled.
     */
    public void dismiss() {
        setVisibility(GONE);
        Message msg = mTimerHandler.obtainMessage();
        msg.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(msg);
        removeTimerTask();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "xf_icon"));
            if (SDKParams.RED_ENVELOPE_FLAG) {//红包开启状态
                mIvFloatLogo.setImageResource(GetResIdUtil.getId(mContext, "drawable", "fb_red_envelope_icon"));
            }
            mWmParams.alpha = 1.0f;
            mWindowManager.updateViewLayout(this, mWmParams);
            if (!mCanHide) {
                ObjectAnimator.ofFloat(this, "translationX", new float[]{mIsRight ? viewWidth / 2 : -viewWidth / 2, 0}).start();
            }
        }
        timerForHide();
    }

    /**
     * Called by each open method so the floating view hides while the account dialog is shown.
     */
    public void visibilityToggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * Puts the logo on the docked side and the menu next to it, offset by the logo's measured
     * width.
     */
    private void refreshFloatMenu(boolean isRight) {

        if (isRight) {
            FrameLayout.LayoutParams lp = (LayoutParams) mRltLogo.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            mRltLogo.setLayoutParams(lp);
            mLlFloatMenu.setBackgroundResource(GetResIdUtil.getId(mContext, "drawable", "float_menu_right"));
            lp = (LayoutParams) mLlFloatMenu.getLayoutParams();
            lp.setMargins(0, 0, mRltLogo.getMeasuredWidth(), 0);
            mLlFloatMenu.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = (LayoutParams) mRltLogo.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            lp.gravity = Gravity.LEFT;
            mRltLogo.setLayoutParams(lp);
            mLlFloatMenu.setBackgroundResource(GetResIdUtil.getId(mContext, "drawable", "float_menu_left"));
            lp = (LayoutParams) mLlFloatMenu.getLayoutParams();
            lp.setMargins(mRltLogo.getMeasuredWidth(), 0, 0, 0);
            mLlFloatMenu.setLayoutParams(lp);
        }
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so a new task is created each time. The
     * first tick comes after 6 s and then every 3 s; only the first tick after arming hides the
     * logo, because the Handler clears mCanHide.
     */
    private void timerForHide() {
        mCanHide = true;
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {
            }
        }
        //隐藏悬浮按钮
        mTimerTask = new TimerTask() {
            public void run() {
                Message msg = mTimerHandler.obtainMessage();
                msg.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(msg);
            }
        };
        if (mCanHide) {
            mTimer.schedule(mTimerTask, 6000, 3000);
        }
    }

    private void openUserCenter() {
        // Selects tab 0 after showing the dialog; the other open methods select their tab (6, 1,
        // 2, 3 or 4) before showing.
        mAccountDialog = new AccountDialog(mViewManager.getCurrentActivity());
        mViewManager.showDialog(mAccountDialog);
        mAccountDialog.setSelectItem(0);
        visibilityToggle();
    }

    private void openRedEnvelope() {
        mAccountDialog = new AccountDialog(mViewManager.getCurrentActivity());
        mAccountDialog.setSelectItem(6);
        visibilityToggle();
        mViewManager.showDialog(mAccountDialog);
    }

    private void openGift() {
        mAccountDialog = new AccountDialog(mViewManager.getCurrentActivity());
        mAccountDialog.setSelectItem(1);
        visibilityToggle();
        mViewManager.showDialog(mAccountDialog);
    }

    private void openNotify() {
        mAccountDialog = new AccountDialog(mViewManager.getCurrentActivity());
        mAccountDialog.setSelectItem(2);
        visibilityToggle();
        mViewManager.showDialog(mAccountDialog);
    }

    private void openService() {
        mAccountDialog = new AccountDialog(mViewManager.getCurrentActivity());
        mAccountDialog.setSelectItem(3);
        visibilityToggle();
        mViewManager.showDialog(mAccountDialog);
    }

    private void openUpdate() {
        mAccountDialog = new AccountDialog(mViewManager.getCurrentActivity());
        mAccountDialog.setSelectItem(4);
        visibilityToggle();
        mViewManager.showDialog(mAccountDialog);
    }

    /**
     * 释放所有的资源
     */
    public void destroy() {
        // Tears down in order: hide the view, detach the window, unregister the unread callback,
        // then stop the timer task and the Timer thread. Pending hide messages are removed before
        // the Handler is released, so the view cannot be shown again after this call.
        dismiss();
        removeFloatView();
        mDataManager.removeNewMessageCallBack(mNewMessageCallback);
        removeTimerTask();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
            mTimerHandler = null;
        } catch (Exception e) {

        }
        if (getAnimation() != null) {
            getAnimation().cancel();
        }

    }

}
