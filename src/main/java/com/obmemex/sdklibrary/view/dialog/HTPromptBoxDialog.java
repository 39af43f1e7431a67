package com.obmemex.sdklibrary.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.GetResIdUtil;

/**
 * Message box that tells its listener once it is dismissed, whichever button is pressed; with no
 * listener it ends the whole app.
 */
public class HTPromptBoxDialog extends Dialog implements View.OnClickListener {

    private OnForceStateCancelListener mListener;

    private Context mContext;
    private View rootView;
    private TextView mPromptingContent;
    private TextView mBtnConfirm;
    private TextView mBtnCancel;

    private String promptMsg;

    public HTPromptBoxDialog(@NonNull Context context, String mMsg, OnForceStateCancelListener listener) {
        super(context, GetResIdUtil.getId(context, "style", "MyDialogStyle"));
        mContext = context;
        promptMsg = mMsg;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before initView because findView searches rootView; running it
        // earlier would find nothing.
        rootView = LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", setLayoutName()), null, false);
        initData();
        initView();
        initListener();
        // Content is attached only after the views are looked up, filled in and given listeners.
        setContentView(rootView);
    }

    @Override
    public void onClick(View v) {
        // Cancel and confirm take the same path: close the box and notify the listener.
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_cancel")){
            dismiss();
            if (mListener != null)
                mListener.onNormal();
            else
                mListener.onForce();
        }
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_confirm")){
            dismiss();
            if (mListener != null)
                mListener.onNormal();
            else
                mListener.onForce();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Closing this prompt with no listener to tell terminates the whole process
    @Override
    public void dismiss() {
        super.dismiss();
        // With no listener the process exits right after dismiss, so code after a dismiss() call
        // on this dialog cannot rely on running.
        if (mListener == null)
            System.exit(0);
    }

    protected void initData() {
        // Touching outside cannot close it; only a button or the back key can.
        this.setCanceledOnTouchOutside(false);
    }

    protected void initView() {
        mPromptingContent = findView("tvw_prompting_content");
        mBtnCancel = findView("tvw_cancel");
        mBtnConfirm = findView("tvw_confirm");
        // Cancel is hidden, so confirm is the only visible button even though both have click
        // handlers.
        mBtnCancel.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnCancel.setText("取消");
        mPromptingContent.setText(promptMsg);
    }

    protected void initListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * Views are found by their resource name at runtime; a missing name gives no view, and the
     * later calls on it fail.
     */
    protected <T extends View> T findView(String name) {

        return (T) rootView.findViewById(GetResIdUtil.getId(getContext(), "id", name));
    }


    protected String setLayoutName() {
        return "dialog_prompt_box";
    }

    /**
     * 关闭提示框时的回调
     */
    public interface OnForceStateCancelListener {

        void onNormal();

        void onForce();
    }
}
