/*
 * A dropdown that lists stored accounts and closes once one is picked. It inflates
 * "view_multi_account" and fills its RecyclerView from UserDataManager's user list. The base-class
 * hook order means processLogic creates mAdapter before setListener attaches the item and delete
 * listeners to it. A picked account goes to the registered OnItemClickListener, if any, and a
 * delete removes that account from UserDataManager by uid.
 */
package com.obmemex.sdklibrary.widget.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obmemex.sdklibrary.adapter.account.MultiAccountAdapter;
import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;

import java.util.List;

public class MultiAccountPopupWindow extends BasePopupWindow {

    private RecyclerView mLvMultiAccount;
    private OnItemClickListener mItemClickListener;
    private MultiAccountAdapter mAdapter;

    public interface OnItemClickListener{
        void onItemClick(UserData userData);
    }
    /**
     * Can be set after construction: the click handler reads this field at click time, so a
     * listener set later still takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mItemClickListener = listener;
    }
    public MultiAccountPopupWindow(Context context, int width) {
        super(context, width);
    }

    @Override
    public void loadViewLayout() {
        setContentView("view_multi_account");
    }

    @Override
    public void findViewById() {
        mLvMultiAccount = (RecyclerView) findViewById("rvw_account_list");
    }


    @Override
    public void setListener(){
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener<UserData>() {
            @Override
            public void onItemClick(View itemView, int viewType, UserData data, int position) {
                if(mItemClickListener != null){
                    mItemClickListener.onItemClick(data);
                }
                // The popup closes after every pick, even when no listener is set.
                dismiss();
            }
        });
        mAdapter.setDeletelistener(new MultiAccountAdapter.OnDeleteAccountListener(){

            @Override
            public void onAccountDelete(String uid) {
                // Removes the stored account from user data by its uid.
                UserDataManager.instance(mContext).removeUserData(uid);
            }
        });
    }

    @Override
    public void processLogic() {

        List<UserData> dataList = UserDataManager.instance(mContext).getUserList();
        // With a null list, no adapter or layout manager is installed.
        if(dataList != null){
            mAdapter = new MultiAccountAdapter(dataList);
            mLvMultiAccount.setLayoutManager(new LinearLayoutManager(mContext));
            mLvMultiAccount.setAdapter(mAdapter);

        }
    }

    @Override
    public void onClick(View view) {

    }


}
