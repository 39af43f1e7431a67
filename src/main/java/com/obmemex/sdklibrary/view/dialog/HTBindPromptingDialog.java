/*
 * Asks the user to bind a phone, with a "not again today" check box and cancel and confirm
 * buttons. Either button saves the check box state, then dismisses the dialog, then calls onSure
 * or onCancel if a listener was given. The stored values are a flag keyed by the uid of the user
 * passed in and, when the box is checked, today's date.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.base.BaseDialog;

/**
 * 绑定手机提示框。勾选"今日不再提醒"后，FloatView.checkPromptingFlag当天不再弹出
 */
public class HTBindPromptingDialog extends BaseDialog {

    /**
     * Only its uid is read, when a button is tapped, so it has to be non-null by then.
     */
    private UserData mUserData;
    private OnButtonListener mListener;

    private CheckBox mCbxNoAgain;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;

    public HTBindPromptingDialog(@NonNull Context context, UserData userData, OnButtonListener listener) {
        super(context, TYPE.TYPE_CENTER_VERTICAL_WRAP);
        mUserData = userData;
        mListener = listener;
    }

    @Override
    protected String setLayoutName() {
        return "dialog_bind_prompting";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mCbxNoAgain = findView("cbx_no_again");
        mBtnCancel = findView("tvw_cancel");
        mBtnConfirm = findView("tvw_confirm");
    }

    @Override
    protected void initListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_confirm")) {
            saveNoAgainFlag();
            dismiss();
            // The listener may be null; saving and dismissing happen either way.
            if (mListener != null) {
                mListener.onSure();
            }
        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_cancel")) {
            saveNoAgainFlag();
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    /**
     * The flag is per uid, the date is shared; FloatView reads both.
     */
    private void saveNoAgainFlag() {
        boolean noAgain = mCbxNoAgain.isChecked();
        // An unchecked box writes false, which clears an earlier opt-out for this uid; the stored
        // date is left as it was.
        SharedPreferenceUtil.savePreference(mContext, "NO_AGAIN_FLAG_" + mUserData.getUid(), noAgain);
        if (noAgain) {
            // yyyyMMdd gives eight digits (year, then month, then day), so a reader can compare it
            // as a string with today's value in the same format.
            SharedPreferenceUtil.savePreference(mContext, "NO_AGAIN_DATE", CommonUtil.formatCurDateStr("yyyyMMdd"));
        }
    }

    public interface OnButtonListener {
        void onSure();

        void onCancel();
    }
}
