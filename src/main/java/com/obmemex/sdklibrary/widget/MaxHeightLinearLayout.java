/*
 * A LinearLayout whose every constructor records 70% of the height from
 * DisplayUtil.getHeightMetrics as maxValue. Measuring is left unchanged to LinearLayout.
 */
package com.obmemex.sdklibrary.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obmemex.sdklibrary.util.DisplayUtil;

public class MaxHeightLinearLayout extends LinearLayout {

    private double maxValue;
    private Context mContext;
    public MaxHeightLinearLayout(Context context) {
        super(context);
        this.mContext = context;
        // With a reported height of 1920, maxValue becomes 1344.0. Each constructor repeats this,
        // so the value is set whichever one the inflater calls.
        maxValue = DisplayUtil.getHeightMetrics(context) * 0.7;
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        maxValue = DisplayUtil.getHeightMetrics(context)* 0.7;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        maxValue = DisplayUtil.getHeightMetrics(context) * 0.7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
