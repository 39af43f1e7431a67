/*
 * Keeps one RecyclerView that shows either the gift list or the received gift list, switched
 * through changeViewToGift. initData builds both adapters over two lists that the fragment owns.
 * initView attaches the layout manager and shows the gift list first. Each switch sets the adapter
 * and sends a fresh request through mPlatform, and the callback refills the matching list in place
 * and notifies its adapter.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.obmemex.sdklibrary.adapter.gift.AccountGiftAdapter;
import com.obmemex.sdklibrary.adapter.gift.AccountReceivedGiftAdapter;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one RecyclerView that switches between the gift list adapter and the received gift list
 * adapter; isGiftList follows which adapter is shown.
 */
public class AccountGiftV4Fragment extends BaseV4Fragment implements View.OnClickListener{

    private RecyclerView mGiftList;
    private AccountGiftAdapter mGiftAdapter;
    private AccountReceivedGiftAdapter mReceivedGiftAdapter;
    private List<AccountGiftListResponse.GiftData> mGiftListData = new ArrayList<>();
    private List<AccountReceivedGiftListResponse.GiftData> mReceivedGiftListData = new ArrayList<>();
    /**
     * Starts true to match the first screen. Only the two changeAdapterTo methods set it.
     */
    private boolean isGiftList = true;

    @Override
    protected void initData() {
        // Each adapter holds the list object itself, so the callbacks must refill these lists
        // rather than assign new ones, or the adapters would keep showing the old data.
        mGiftAdapter = new AccountGiftAdapter(mGiftListData);
        mReceivedGiftAdapter = new AccountReceivedGiftAdapter(mReceivedGiftListData);

    }

    @Override
    protected void initView(View rootView) {
        mGiftList = findView("rcv_gift_list");
        // Must run before any changeViewToGift call, because it is the only place that sets the
        // layout manager.
        changeAdapterToGift();
    }

    private void changeAdapterToGift(){
        getGiftData();
        // A new LinearLayoutManager on every switch to gifts; the received list reuses whichever
        // one is already set.
        mGiftList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mGiftList.setAdapter(mGiftAdapter);
        isGiftList = true;
    }

    private void getGiftData(){
        mPlatform.sendGetGiftListRequest(getActivity(),

                new SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>>() {
            @Override
            public void onSuccess(List<AccountGiftListResponse.GiftData> result) {
                // Clearing before addAll replaces the rows, so switching back to gifts twice shows
                // the list once rather than doubled.
                mGiftListData.clear();
                mGiftListData.addAll(result);
                mGiftAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    private void changeAdapterToReceive(){
        // The adapter swaps at once and still shows whatever the received list held from the last
        // request until the new result arrives.
        mGiftList.setAdapter(mReceivedGiftAdapter);
        isGiftList = false;
        getReceiveGiftList();
    }

    private void getReceiveGiftList(){
        mPlatform.sendGetReceivedGiftListRequest(getActivity(), new SDKSimpleCallBack<List<AccountReceivedGiftListResponse.GiftData>>() {
            @Override
            public void onSuccess(List<AccountReceivedGiftListResponse.GiftData> result) {
                mReceivedGiftListData.clear();
                mReceivedGiftListData.addAll(result);
                mReceivedGiftAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String msg) {
                // After the player has left the screen there is no activity to show it in.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),msg ,Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * 当前是否显示礼包列表
     */
    public boolean isGiftList() {
        return isGiftList;
    }

    /**
     * 在礼包列表和已领取列表之间切换
     */
    public void changeViewToGift(boolean showGiftList){
        // false shows received gifts, true shows gifts. Either way a new request is sent, even if
        // that list is already on screen.
        if (!showGiftList) {
            changeAdapterToReceive();
        }else {
            changeAdapterToGift();
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected String setLayoutName() {
        return "fragment_account_gift";
    }
}
