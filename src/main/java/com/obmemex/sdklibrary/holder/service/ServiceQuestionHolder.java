/*
 * Binds one feedback-question entry into a recycled item view, reusing the notice-row view ids for
 * title, time and red dot. The constructor permanently hides the time and the red dot and keeps
 * the title's layout colors. setData sets only the title text, boldness and color. It resets each
 * of these on every bind, so a reused view does not carry over an earlier row's style.
 */
package com.obmemex.sdklibrary.holder.service;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

/**
 * @File ServiceQuestionHolder.java
 * @Brief 问题反馈列表 ViewHolder
 */
public class ServiceQuestionHolder extends BaseHolder<AccountNotifyListResponse.DataBeanX.DataBean> {

    private Context mContext;

    /**
     * 消息标题
     */
    private TextView mTvwNotifyTitle;

    /**
     * 消息时间
     */
    private TextView mTvwNotifyTime;

    /**
     * 未读消息红点
     */
    private ImageView mIvwRedDot;

    private ColorStateList mTitleColors;

    public ServiceQuestionHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mTvwNotifyTitle = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_notify_title"));
        mTvwNotifyTime = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_notify_time"));
        mIvwRedDot = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "ivw_red_dot"));
        // Captured before any bind, so it is the layout's original color list, used as the
        // fallback when a row's color is empty.
        mTitleColors = mTvwNotifyTitle.getTextColors();

        // Neither view is made visible again anywhere in this class, so rows show no time and no
        // unread marker.
        mTvwNotifyTime.setVisibility(View.GONE);
        mIvwRedDot.setVisibility(View.GONE);
    }

    @Override
    public void setData(AccountNotifyListResponse.DataBeanX.DataBean data, int position) {
        mTvwNotifyTitle.setText(data.getTitle());
        // 设置文字加粗
        TextPaint textPaint = mTvwNotifyTitle.getPaint();
        // The strong flag comes as text and must be an integer string. A null, empty or
        // non-numeric value throws NumberFormatException. Any nonzero number bolds the title, and
        // 0 clears the bold left from a reused view.
        textPaint.setFakeBoldText(Integer.parseInt(data.getIsstrong()) != 0);
        // 标题颜色设置
        if (!TextUtils.isEmpty(data.getColor())) {
            // A malformed color string throws; an empty one puts the layout's color back.
            mTvwNotifyTitle.setTextColor(Color.parseColor(data.getColor()));
        } else {
            mTvwNotifyTitle.setTextColor(mTitleColors);
        }
    }
}
