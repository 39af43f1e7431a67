/*
 * A base for popups built as a template method. A constructor first sets focus, outside touch and
 * an empty background, then calls the subclass hooks loadViewLayout, findViewById, processLogic
 * and setListener in that order. loadViewLayout must set the content view, because the lookups
 * here read mContentView. The hooks run inside this constructor, before subclass field
 * initializers and constructor bodies, so subclass fields assigned in hooks must not have
 * initializers.
 */
package com.obmemex.sdklibrary.widget.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obmemex.sdklibrary.util.GetResIdUtil;

public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener{
    protected Context mContext;
    protected View mContentView;
    /**
     * Only the four-argument constructor sets this; otherwise it stays 0.
     */
    protected int mDirection;                                   // 方向


    public BasePopupWindow(Context context,int direction,int width,int widthFlag){
        super(context);
        this.mDirection = direction;
        // When widthFlag is 0, width is ignored and WRAP_CONTENT is used; any other value applies
        // width.
        if(widthFlag == 0){
            init(context);
        }else{
            init(context,width);
        }

    }

    public BasePopupWindow(Context context,int width){
        super(context);
        init(context,width);
    }

    private void init(Context context,int width){
        this.mContext = context;
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
        this.setTouchable(true);
        // The layout is loaded before sizing and lookups, so the hooks that follow find
        // mContentView already in place.
        loadViewLayout();
        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById();
        processLogic();
        setListener();
    }

    private void init(Context context){
        this.mContext = context;
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
        this.setTouchable(true);
        loadViewLayout();
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById();
        processLogic();
        setListener();
    }

    // 加载布局
    public abstract void loadViewLayout();

    // 寻找控件
    public abstract void findViewById();

    // 操作处理
    public abstract void processLogic();

    //设置监听
    public abstract void setListener();


    public void setContentView(int layoutId){
        mContentView = LayoutInflater.from(mContext).inflate(layoutId,null);
        super.setContentView(mContentView);
    }

    public void setContentView(String layoutName){
        mContentView = LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext,"layout",layoutName),null);
        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view){
        this.mContentView = view;
        super.setContentView(mContentView);
    }

    /**
     * Throws if called before a content view has been set, since mContentView is still null then.
     */
    public View findViewById(int id){
        return mContentView.findViewById(id);
    }
    public View findViewById(String id){
        return mContentView.findViewById(GetResIdUtil.getId(mContext,"id",id));
    }



    /**
     * Calls PopupWindow.dismiss directly, so any dismiss override in a subclass is bypassed.
     */
    public void dismissAnimation(){
        super.dismiss();
    }
}
