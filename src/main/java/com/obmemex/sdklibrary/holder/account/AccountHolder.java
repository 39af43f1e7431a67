/*
 * Binds one saved account into a list row, showing the user name with a delete icon. Tapping the
 * icon opens a confirmation dialog. Confirming hands the account's uid and row position to the
 * OnDeleteAccountListener. The holder removes nothing itself; the listener must update the list.
 */
package com.obmemex.sdklibrary.holder.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.util.GetResIdUtil;

public class AccountHolder extends BaseHolder<UserData>{

    private ImageView mAppIcon;

    private ImageView mDeleteIcon;

    private TextView mUserName;

    private Context mContext;

    private OnDeleteAccountListener mListener;

    /**
     * Views are found by resource name through GetResIdUtil rather than by generated R ids. A row
     * layout lacking one of these names leaves that field null.
     */
    public AccountHolder(View itemView) {
        super(itemView);

        mContext = itemView.getContext();

        mAppIcon = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "ivw_multiaccount_appicon"));

        mDeleteIcon = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "ivw_multiaccount_delete"));

        mUserName = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_multiaccount_username"));
    }

    /**
     * Each bind installs a new click listener that captures this data and position. A recycled row
     * therefore reports the account it currently shows.
     */
    @Override
    public void setData(final UserData data, final int position) {

        mUserName.setText(data.getUserName());

        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title asks whether to delete the history account, the message names the
                // user.
                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.setTitle("删除历史账号？");
                dialog.setMessage("是否真的要删除:" + data.getUserName() + "?");

                // The cancel handler is empty because an AlertDialog dismisses itself when any of
                // its buttons is pressed.
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The listener is read when delete is confirmed, not at bind time. One set
                        // after binding still receives the call, and with none set the
                        // confirmation does nothing.
                        if (mListener != null){

                            mListener.onAccountDelete(data.getUid(), position);
                        }
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * @desc 获取删除的监听器
     */
    public OnDeleteAccountListener getDeletelistener() {
        return mListener;
    }

    /**
     * @desc 设置删除的监听器
     */
    public void setDeletelistener(OnDeleteAccountListener listener) {
        this.mListener = listener;
    }

    /**
     * Implemented by the owner of the list. It gets the uid to delete and the adapter position to
     * remove.
     */
    public interface OnDeleteAccountListener {
        void onAccountDelete(String uid, int position);
    }
}
