/*
 * Binds one NotifyInfo row into a recycled list item view. The constructor looks up the title,
 * time and red-dot views by resource name once and records the title's layout colors. setData then
 * runs on every bind and writes the title text, bold flag, color, date and read state. It resets
 * each of these on every call, so a reused view does not keep the previous row's styling. The time
 * view is hidden from construction, so the formatted date is set but not shown.
 */
package com.obmemex.sdklibrary.holder.notify;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.notify.bean.NotifyInfo;
import com.obmemex.sdklibrary.notify.db.NotifyDAOImpl;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @File NotifyListHolder.java
 * @Brief 消息列表 ViewHolder
 */
public class NotifyListHolder extends BaseHolder<NotifyInfo> {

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

    /**
     * 通知信息数据库操作接口
     */
    private NotifyDAOImpl notifyDAO;

    public NotifyListHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mTvwNotifyTitle = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_notify_title"));
        mTvwNotifyTime = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_notify_time"));
        mIvwRedDot = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "ivw_red_dot"));
        // Read before any setData call changes the color, so this holds the layout's own color
        // list, which is restored when a row has no color.
        mTitleColors = mTvwNotifyTitle.getTextColors();

        mTvwNotifyTime.setVisibility(View.GONE);
    }

    @Override
    public void setData(NotifyInfo data, int position) {
        mTvwNotifyTitle.setText(data.getTitle());

        // 设置文字加粗
        TextPaint textPaint = mTvwNotifyTitle.getPaint();
        // Any nonzero flag bolds the title; 0 explicitly clears it, which a recycled view needs.
        textPaint.setFakeBoldText(data.getIsStrong() != 0);

        // 标题颜色设置
        if (!TextUtils.isEmpty(data.getColor())) {
            // Color.parseColor throws IllegalArgumentException on a malformed value. With no color
            // the layout's color is put back on the recycled view.
            mTvwNotifyTitle.setTextColor(Color.parseColor(data.getColor()));
        } else {
            mTvwNotifyTitle.setTextColor(mTitleColors);
        }

        // The publish time is turned into a string only for times to parse it back as an int count
        // of seconds.
        mTvwNotifyTime.setText(times(String.valueOf(data.getPublishTime())));

        // 消息是否已读(0:未读 1:已读)
        mIvwRedDot.setVisibility(data.getIsRead() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Treats the text as Unix seconds. It parses it as an int, widens it to long, then multiplies
     * by 1000 to get milliseconds, so the product cannot overflow. It formats the result as
     * year.month.day in the device's default time zone; for example, "86400" gives 1970.01.02 in
     * UTC. Empty, non-numeric or out-of-int-range text throws NumberFormatException.
     */
    private String times(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        int i = Integer.parseInt(time);
        long lt = new Long(i);
        Date date = new Date(lt*1000);
        return sdf.format(date);
    }
}
