/*
 * A ProgressBar with a fixed max of 100 that draws its own percentage label in white 12sp text.
 * Each setProgress call rebuilds the label string before the base class stores the value. onDraw
 * then paints that string centered vertically, and horizontally over the middle of the filled
 * part.
 */
package com.obmemex.sdklibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.obmemex.sdklibrary.util.DisplayUtil;

public class CustomProgressBar extends ProgressBar {

    Paint mPaint;
    String text;
    private Context mContext;


    public CustomProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        setMax(100);
        initTextPaint();
    }



    /**
     * The label is rebuilt before the value is stored, so the next draw already shows the new
     * percentage.
     */
    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rect);
        // Centers the label on the midpoint of the filled span: progress 50 of 100 on a 400px bar
        // gives 0.5 * 400 / 2 = 100, minus half the measured text width.
        int x = (int) ((((float) this.getProgress() / this.getMax())) * (this
                .getWidth()) / 2 - rect.centerX());
        // getTextBounds measures relative to the baseline, so centerY is negative, and subtracting
        // it lowers the baseline just enough to center the glyphs vertically.
        int y = this.getHeight() / 2 - rect.centerY();
        canvas.drawText(text, x, y, mPaint);
    }

    private void initTextPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(DisplayUtil.sp2px(mContext, 12));
    }


    /**
     * Integer division truncates: progress 37 of max 100 gives "37%", and progress 1 of max 3
     * gives "33%".
     */
    private void setText(int progress){
        text = String.valueOf((progress * 100) / this.getMax()) + "%";
    }
}
