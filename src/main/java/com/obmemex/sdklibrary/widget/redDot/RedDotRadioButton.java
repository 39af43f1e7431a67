/*
 * A radio-style RelativeLayout made of an icon centered in the parent and a 10dp red dot pinned to
 * the icon's top-right corner, hidden until shown. A click checks the button: setChildChecked
 * notifies the registered listener only when the state really changes, then setChecked marks the
 * button and each child as selected, so selector drawables can follow. The icon and the initial
 * dot visibility come from the "redDot" styleable attributes. The button joins
 * RedDotMessageManager's list when attached and leaves it when detached.
 */
package com.obmemex.sdklibrary.widget.redDot;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;

public class RedDotRadioButton extends RelativeLayout {

    private ImageView mRedDot;
    private ImageView mIconImage;
    private Context mContext;
    private boolean mIsChecked = false;

    private onChildCheckedListener mChildCheckedListener;
    public interface onChildCheckedListener{
        void onChildCheckedChanged(RedDotRadioButton view, boolean isChecked);
    }

    public RedDotRadioButton(Context context) {
        this(context,null);
    }

    public RedDotRadioButton(Context context, AttributeSet attrs) {
        // Every constructor ends in the three-argument one, with defStyleAttr 0.
        this(context, attrs,0);
    }

    public RedDotRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // init must run first, because initAttr writes into the image views that init creates.
        init();
        initAttr(attrs);
    }

    private void initAttr(AttributeSet attrs) {
        // The styleable array and indexes are looked up by name. A missing iconBg reads as 0 and
        // leaves the icon empty; a missing isShowDot keeps the dot hidden.
        TypedArray tta = mContext.obtainStyledAttributes(attrs, GetResIdUtil.getStyleableIntArray(mContext,"redDot"));
        int iconBg = tta.getResourceId(GetResIdUtil.getStyleableFieldId(mContext,"redDot","redDot_iconBg"), 0);
        boolean isShowDot = tta.getBoolean(GetResIdUtil.getStyleableFieldId(mContext,"redDot","redDot_isShowDot"), false);
        if(iconBg != 0){
            mIconImage.setImageResource(iconBg);
        }
        mRedDot.setVisibility(isShowDot ? VISIBLE :GONE);
        tta.recycle();
    }

    private void init() {
        mRedDot = new ImageView(mContext);
        mIconImage = new ImageView(mContext);
        LayoutParams redDotParams = new LayoutParams(CommonUtil.dip2px(mContext,10),CommonUtil.dip2px(mContext,10));
        mRedDot.setLayoutParams(redDotParams);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_IN_PARENT);
        mIconImage.setLayoutParams(iconParams);
        mRedDot.setImageResource(GetResIdUtil.getId(mContext,"drawable","red_dot"));
        // The icon is added before the dot, so the dot draws on top of it.
        this.addView(mIconImage);
        this.addView(mRedDot);
        mRedDot.setVisibility(GONE);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setChildChecked(true);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach; the group registers its buttons when they are added.
        if (getParent() instanceof RedDotImageRadioGroup) {
            RedDotMessageManager.getInstance().addView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The manager is process-wide, so a closed screen's buttons leave it here.
        RedDotMessageManager.getInstance().removeView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int content_right = mIconImage.getRight();
        int content_top = mIconImage.getTop();
        // Places the dot just outside the icon's right edge: with icon right 60, icon top 20 and a
        // 30px dot, the bounds are (60,20)-(90,50). This runs after super.onLayout, so it replaces
        // the position RelativeLayout gave the dot.
        mRedDot.layout(content_right,content_top,content_right + mRedDot.getMeasuredWidth(),content_top + mRedDot.getMeasuredHeight());
    }


    public void setImageDisplay(int resource){
        this.mIconImage.setImageResource(resource);
    }

    /**
     * Clicking an already checked button skips the callback and only reapplies the checked state.
     */
    private void setChildChecked(boolean isChecked){
        if(mChildCheckedListener!= null && mIsChecked != isChecked){
            mChildCheckedListener.onChildCheckedChanged(this,isChecked);
        }
        setChecked(isChecked);
    }
    /**
     * Changes state without calling any listener; the manager relies on this when it unchecks
     * other buttons.
     */
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        setSelected(checked);
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).setSelected(checked);
        }
    }

    /**
     * Unlike a click, this can also uncheck, and it always notifies the listener because the state
     * always changes.
     */
    public void toggle() {
        setChildChecked(!mIsChecked);
    }

    public void setOnChildCheckedChangeListener(onChildCheckedListener listener){
        this.mChildCheckedListener = listener;
    }

    public void showDot(){
        mRedDot.setVisibility(VISIBLE);
    }

    public void clearDot(){
        mRedDot.setVisibility(GONE);

    }
}
