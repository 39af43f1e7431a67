/*
 * Shows two gift lists behind a radio group. One is the full gift list, filled first from
 * CacheManager's gift cache and then from FloatMenuDataManager. The other lists gifts already
 * received, fetched through the platform. Changing the checked button swaps which list is visible
 * and reloads it. The view is a lazily created static instance that onDestroy clears, so the next
 * getInstance builds a new one.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obmemex.sdklibrary.adapter.gift.AccountGiftAdapter;
import com.obmemex.sdklibrary.adapter.gift.AccountReceivedGiftAdapter;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

import java.util.ArrayList;
import java.util.List;

public class AccountGiftContentView extends BaseContentView {

    private RecyclerView mGiftList, mReceivedGiftList;
    private LinearLayout mReceivedGiftContent;

    private RadioButton mTotalButton, mReceivedButton;
    private RadioGroup mTipsGroup;

    private List<AccountGiftListResponse.GiftData> mGiftListData;
    private List<AccountReceivedGiftListResponse.GiftData> mReceivedGiftListData;

    private AccountGiftAdapter mGiftAdapter;
    private AccountReceivedGiftAdapter mReceivedGiftAdapter;
    private FloatMenuDataManager mDataManager;

    private CacheManager mCacheManager;

    /**
     * Shared instance, created with the Context of the first getInstance caller and kept until
     * onDestroy resets it.
     */
    private static AccountGiftContentView mGiftContent;

    public static AccountGiftContentView getInstance(Context context) {
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner check stops two threads that both saw null from each building a view.
        if (mGiftContent == null) {
            synchronized (AccountGiftContentView.class) {
                if (mGiftContent == null) {
                    mGiftContent = new AccountGiftContentView(context);
                }
            }
        }
        return mGiftContent;
    }

    private AccountGiftContentView(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_gift"), null, false));
    }

    @Override
    protected void initData() {

        // The adapters hold these exact list objects, so later updates clear and refill them in
        // place rather than assigning new lists.
        mGiftListData = new ArrayList<>();
        mReceivedGiftListData = new ArrayList<>();

        mGiftAdapter = new AccountGiftAdapter(mGiftListData);
        mReceivedGiftAdapter = new AccountReceivedGiftAdapter(mReceivedGiftListData);

        mDataManager = FloatMenuDataManager.instance(mContext);
        mCacheManager = CacheManager.instance(mContext);
    }

    @Override
    protected void initView(View view) {
        mGiftList = findView("rcv_gift_list");
        mReceivedGiftList = findView("rcv_received_gift_list");
        mReceivedGiftContent = findView("llt_received_gift_content");

        mTotalButton = findView("rbt_total_gift");
        mReceivedButton = findView("rbt_received_gift");

        mTipsGroup = findView("rg_tip_group");
        // Loads the full gift list right away. This uses the adapter and managers from initData,
        // so initData must already have run.
        changeAdapterToGift();

    }

    private void setView() {
        AccountGiftListResponse giftCache = mCacheManager.getGiftCache();
        // Without a cache the list keeps its current contents until the network result arrives.
        if( giftCache == null ){
            return;
        }
        mGiftListData.clear();
        if( giftCache != null && giftCache.getData() != null){
            mGiftListData.addAll(giftCache.getData());
        }
        mGiftAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        // Adapters are attached once here; tab switches only change visibility and refill the
        // backing lists.
        mGiftList.setLayoutManager(new LinearLayoutManager(mContext));
        mGiftList.setAdapter(mGiftAdapter);

        mReceivedGiftList.setLayoutManager(new LinearLayoutManager(mContext));
        mReceivedGiftList.setAdapter(mReceivedGiftAdapter);

        mTipsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The checked id is matched against ids looked up by name; any other id is
                // ignored.
                if (checkedId == GetResIdUtil.getId(mContext, "id", "rbt_total_gift")) {
                    changeAdapterToGift();
                } else if (checkedId == GetResIdUtil.getId(mContext, "id", "rbt_received_gift")) {
                    changeAdapterToReceive();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Checking the total tab fires the group listener only when the checked button actually
        // changes, so a refresh while already on that tab loads it here.
        if (mTotalButton.isChecked()) {
            changeAdapterToGift();
        } else {
            mTotalButton.setChecked(true);
        }
    }

    /**
     * switch to gift content
     */
    private void changeAdapterToGift() {
        // Shows cached gifts first so the list is filled while the fresh request runs; its
        // callback then replaces that content.
        mReceivedGiftContent.setVisibility(View.GONE);
        mGiftList.setVisibility(View.VISIBLE);
        //设置view，显示缓存信息
        setView();
        //获取最新礼包数据
        getGiftData();
    }

    /**
     * 获取礼包数据
     */
    private void getGiftData() {
        mDataManager.getGiftData(new SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>>() {
            @Override
            public void onSuccess(List<AccountGiftListResponse.GiftData> result) {
                // Replaces the whole list with the fresh result rather than merging it with the
                // cached entries.
                mGiftListData.clear();
                mGiftListData.addAll(result);
                mGiftAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }


    /**
     * switch to received gift list content
     */
    private void changeAdapterToReceive() {
        // Shows the received-gift container and hides the full list. Unlike the gift tab, no
        // cached data is shown before the request.
        mReceivedGiftContent.setVisibility(View.VISIBLE);
        mGiftList.setVisibility(View.GONE);
        getReceiveGiftList();
    }

    /**
     * get received gift data
     */
    private void getReceiveGiftList() {
        mPlatform.sendGetReceivedGiftListRequest(mContext,
                new SDKSimpleCallBack<List<AccountReceivedGiftListResponse.GiftData>>() {
                    @Override
                    public void onSuccess(List<AccountReceivedGiftListResponse.GiftData> result) {
                        mReceivedGiftListData.clear();
                        // A null result leaves the received list empty instead of keeping old
                        // entries.
                        if (result != null) {
                            mReceivedGiftListData.addAll(result);
                        }
                        mReceivedGiftAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String msg) {
                        // On failure, the message from the request is shown as a toast and the
                        // list keeps its previous contents.
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes the next getInstance create a new view.
        mGiftContent = null;
    }

    @Override
    public String getName() {
        return "礼包";
    }
}
