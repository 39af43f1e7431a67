/*
 * Shows a centered visitor notice whose title and HTML body are set before display. With
 * dialogType 1 it closes through the close icon or back. With 2 it hides the close icon, shows an
 * OK button, ignores back and plain dismiss, and on OK closes through the parent and logs out via
 * the SDK. The HTML is parsed on a worker thread, with remote images loaded by imageGetter, and
 * then posted to the text view. show sizes the window as a share of the screen chosen by
 * orientation.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseDialog;

import java.io.InputStream;
import java.net.URL;

/**
 * 游客提示的弹窗
 */


public class VisitorTipsDialog extends BaseDialog {

    private TextView mTvwTitle;
    private TextView noticeText;
    private ImageView mIvwClose;
    private TextView mTipsOK;

    /**
     * 1 lets the dialog be closed; 2 locks it until OK is pressed.
     */
    private int dialogType = 1;

    public VisitorTipsDialog(@NonNull Context context, int dialog_type) {
        super(context, TYPE.TYPE_CENTER);
        dialogType = dialog_type;
    }

    @Override
    protected void initView() {
        mIvwClose = findView("ivw_close");
        mTvwTitle = findView("tvw_notify_title");
        noticeText = findView("visitor_msg_tips");
        mTipsOK = findView("tvw_tips_ok");

        noticeText.setVisibility(View.VISIBLE);
        // setTitle and setContent must be called before the view is built, since their values are
        // read only here.
        mTvwTitle.setText(mTitle);

        if (dialogType == 2) {
            mIvwClose.setVisibility(View.GONE);
            mTipsOK.setVisibility(View.VISIBLE);
        }

        // Parsing runs off the main thread because imageGetter opens network streams, which
        // Android forbids on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Spanned spanned = Html.fromHtml(mContent, imageGetter, null);
                // Posting to the view moves setText back onto the UI thread.
                noticeText.post(new Runnable() {
                    @Override
                    public void run() {
                        noticeText.setText(spanned);
                    }
                });
            }
        }).start();

    }

    @Override
    protected void initListener() {
        mIvwClose.setOnClickListener(this);
        mTipsOK.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected String setLayoutName() {
        return "dialog_visitor_tips";
    }

    String mContent, mTitle;

    /**
     * Stores text for initView instead of setting the window title; a later call has no visible
     * effect.
     */
    public void setTitle(String text) {
        mTitle = text;
    }

    public void setContent(String text) {
        mContent = text;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "ivw_close")) {
            this.dismiss();
        }
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_tips_ok")) {
            if (dialogType == 2) {
                // Calls the parent's dismiss because this class's dismiss ignores type 2.
                super.dismiss();
                QLGameSDK.defaultSDK().logout(mContext);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        // Zero dim and a transparent background keep the content behind the dialog visible.
        window.setDimAmount(0f);//使对话框后面的内容显示出来
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();
        //是否是横屏
        boolean horizontal = CommonUtil.getScreenDirection(getContext()) == Configuration.ORIENTATION_LANDSCAPE;

        // For example, in landscape on a 2000 by 1000 screen the window is 1100 by 700; in
        // portrait on 1080 by 1920 it is 864 by 441.
        params.width = (int) ((horizontal ? 0.55 : 0.80) * DisplayUtil.getWidthMetrics(getContext()));
        params.height = (int) ((horizontal ? 0.7 : 0.23) * DisplayUtil.getHeightMetrics(getContext()));

        params.gravity = Gravity.CENTER;
        params.windowAnimations = GetResIdUtil.getId(getContext(), "style", "MyDialogRightAnim");
        this.setCanceledOnTouchOutside(false);
        window.setAttributes(params);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        HTLog.e("VisitorTipsDialog dismiss");
        // Type 2 can only be closed through onClick's call to the parent dismiss.
        if (dialogType == 1) {
            super.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                // try-with-resources closes the stream even when decoding fails.
                try (InputStream in = url.openStream()) {
                    drawable = Drawable.createFromStream(in, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (drawable == null) {
                return null;
            }
            // The intrinsic size is passed through DisplayUtil.dip2px as if it were in dp, so
            // images scale with screen density.
            drawable.setBounds(0, 0, DisplayUtil.dip2px(getContext(), drawable.getIntrinsicWidth()),
                    DisplayUtil.dip2px(getContext(), drawable.getIntrinsicHeight()));
            return drawable;
        }
    };

    @Override
    public void onBackPressed() {
        HTLog.e("VisitorTipsDialog onBackPressed");
        // Back is ignored for type 2, so OK is the only way out.
        if (dialogType == 1) {
            super.onBackPressed();
        }
    }
}
