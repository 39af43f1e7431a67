/*
 * Lists saved login accounts as AccountHolder rows and turns a row's delete into both a local list
 * change and an optional outward callback. getHolder gives every new holder the same inner
 * listener, which is the only path back from a row into this adapter. The row layout is found by
 * its resource name at runtime, so viewType plays no part.
 */
package com.obmemex.sdklibrary.adapter.account;

import android.content.Context;
import android.view.View;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.holder.account.AccountHolder;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

/**
 * Adapter for the saved login accounts. Each row's delete button removes that account from the
 * list and then reports the uid outward.
 */
public class MultiAccountAdapter extends BaseRecyclerViewAdapter<UserData> {

    // 登录账号删除监听
    private OnDeleteAccountListener mListener;

    public MultiAccountAdapter(List<UserData> infos) {
        super(infos);
    }


    /**
     * Receives the uid and row position from a holder. The position only drives the local removal,
     * and the uid is the only thing passed on.
     */
    private AccountHolder.OnDeleteAccountListener listener = new AccountHolder.OnDeleteAccountListener() {
        @Override
        public void onAccountDelete(String uid,int pos) {

            // pos must be a valid index into mInfos. Removal comes first, so the list is already
            // short by one when the outer callback runs.
            mInfos.remove(pos);
            // Redraws every row rather than one, so positions held by the remaining rows are
            // rebound after the shift.
            notifyDataSetChanged();

            // Without an outer listener the row is still removed from the list; only the report is
            // skipped.
            if (mListener != null) mListener.onAccountDelete(uid);
        }
    };

    @Override
    public BaseHolder<UserData> getHolder(View v, int viewType) {
        AccountHolder holder = new AccountHolder(v);
        holder.setDeletelistener(listener);
        return holder;
    }

    @Override
    public int getLayoutId(int viewType, Context context) {
        return GetResIdUtil.getId(context, "layout", "layout_multi_account");
    }

    public OnDeleteAccountListener getDeletelistener() {
        return mListener;
    }

    public void setDeletelistener(OnDeleteAccountListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Outer delete callback. It receives only the uid, not the position.
     */
    public interface OnDeleteAccountListener {
        void onAccountDelete(String uid);
    }
}
