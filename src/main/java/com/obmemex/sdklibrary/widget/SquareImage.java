/*
 * An AppCompatImageView that measures itself using its height constraint for both dimensions.
 */
package com.obmemex.sdklibrary.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImage extends AppCompatImageView {
    public SquareImage(Context context) {
        super(context);
    }

    public SquareImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the height spec as the width spec gives the width the same limit as the height,
        // so the size follows the height.
        super.onMeasure(heightMeasureSpec,heightMeasureSpec);
    }
}
