/*
 * Shows a centered notice with a title and an HTML body whose embedded images are downloaded from
 * their URLs. The caller sets the title and content through the setters. initView copies the title
 * straight into its view and hands the content to a background thread, which parses it with
 * imageGetter and posts the finished Spanned back to the content view. The close icon dismisses
 * the dialog.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.DisplayUtil;
import com.obmemex.sdklibrary.view.base.BaseDialog;

import java.io.InputStream;
import java.net.URL;

public class HTNotifyDialog extends BaseDialog {

    private TextView mTvwTitle;

    private TextView mTvwContent;
    private ImageView mIvwClose;

    /**
     * These are read by initView, so setTitle and setContent only show up if they are called
     * before the views are built.
     */
    String mTitle;
    String mContent;

    public HTNotifyDialog(@NonNull Context context) {
        super(context, TYPE.TYPE_CENTER);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTvwTitle = findView("tvw_notify_title");
        mTvwContent = findView("tvw_notice_content");
        mIvwClose = findView("ivw_close");
        mTvwTitle.setText(mTitle);
        // Images in the HTML are fetched over the network, so parse off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Html.fromHtml calls imageGetter synchronously for each img tag, so this call
                // blocks until every image has loaded or failed.
                final Spanned spanned = Html.fromHtml(mContent, imageGetter, null);
                // Views must be updated on the UI thread, and post queues the setText there once
                // parsing is done.
                mTvwContent.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvwContent.setText(spanned);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void initListener() {
        mIvwClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    public void setTitle(String title){
        mTitle = title;
    }
    public void setContent(String msg){
        mContent = msg;
    }

    /**
     * Called once per img tag during parsing. A bad URL, a failed download or data that is no
     * image returns null, and that image is left out while the rest of the text still renders.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            Drawable drawable = null;
            URL url;
            try{
                url = new URL(s);
                try (InputStream in = url.openStream()) {
                    drawable = Drawable.createFromStream(in,"");
                }
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
            if (drawable == null) {
                return null;
            }

            // The intrinsic width and height go through DisplayUtil.dip2px as if they were dp
            // values. The bounds set here are the size the image takes in the text, because a
            // freshly decoded drawable has empty bounds.
            drawable.setBounds(0, 0, DisplayUtil.dip2px(getContext(), drawable.getIntrinsicWidth()),
                    DisplayUtil.dip2px(getContext(), drawable.getIntrinsicHeight()));

            return drawable;
        }
    };

    @Override
    protected String setLayoutName() {
        return "dialog_game_notification";
    }

}
