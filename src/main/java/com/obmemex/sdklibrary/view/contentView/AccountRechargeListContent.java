/*
 * Shows the user's recharge records one page at a time from server requests, appending each page
 * to one list that the adapter and its footer wrapper share. initData builds that list and both
 * adapters, which initView needs before it attaches the wrapper and requests the first page.
 * initListener then adds the scroll listener that requests further pages. page holds the number
 * sent with the next request and moves forward only when a reply carries rows.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmemex.sdklibrary.adapter.base.HeaderAndFooterWrapper;
import com.obmemex.sdklibrary.adapter.listener.EndlessRecyclerOnScrollListener;
import com.obmemex.sdklibrary.adapter.recharge.RechargeListAdapter;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountRechargeListContent extends BaseContentView implements View.OnClickListener {

    private RecyclerView mRvwRechargeList;
    private List<RechargeListResponse.DataBeanX.DataBean> mRechargeList;
    private HeaderAndFooterWrapper mFooterAdapter;
    private RechargeListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private int page = 1;
    /**
     * Set only from a refresh reply that has rows; until then only currentPage 1 passes the
     * load-more check.
     */
    private int totalPage = 1;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private LinearLayout mDataArea;
    private ImageView mIvwEmpty;

    public AccountRechargeListContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_recharge_list"), null, false));
    }


    @Override
    protected void initData() {
        mRechargeList = new ArrayList<>();
        mAdapter = new RechargeListAdapter(mRechargeList);
        mFooterAdapter = new HeaderAndFooterWrapper<RechargeListResponse.DataBeanX.DataBean>(mAdapter);

    }


    @Override
    protected void initView(View view) {
        mRvwRechargeList = findView("rvw_recharge_list");
        mIvwEmpty = findView("ivw_empty");
        mDataArea = findView("llt_date_area");

        mLayoutManager = new LinearLayoutManager(mContext);
        mRvwRechargeList.setLayoutManager(mLayoutManager);
        mRvwRechargeList.setAdapter(mFooterAdapter);
        getRechargeList(true);

    }


    @Override
    protected void initListener() {

        mRvwRechargeList.addOnScrollListener(mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {

                // Loads while currentPage is at most totalPage: with totalPage 2, currentPage 2
                // sends a request and 3 does nothing. The footer added here is removed in every
                // outcome of that request.
                if (currentPage < totalPage + 1) {
                    mFooterAdapter.addFootView(LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", "view_default_footer"), null));
                    getRechargeList(false);
                }
            }
        });

    }

    @Override
    public void onRefresh() {

    }

    private void getRechargeList(final boolean isRefresh) {
        // The request carries page as it stands when sent; the callback uses isRefresh to choose
        // between rebuilding the list and appending to it.
        mPlatform.getRechargeList(mContext, page, new SDKSimpleCallBack<RechargeListResponse.DataBeanX>() {
            @Override
            public void onSuccess(RechargeListResponse.DataBeanX response) {
                // An empty or missing page changes neither page nor totalPage.
                if (response != null && response.getData() != null && response.getData().size() != 0) {
                    // A refresh rebuilds from this reply; page is reset to 1 and raised to 2
                    // below, so the next scroll asks for page 2.
                    if (isRefresh) {
                        mRechargeList.clear();
                        page = 1;
                        totalPage = response.getPagecount();
                    }
                    if (!isRefresh) {
                        mFooterAdapter.removeFootView();
                    }


                    mRechargeList.addAll(response.getData());
                    mAdapter.notifyDataSetChanged();
                    mFooterAdapter.notifyDataSetChanged();

                    // The list has just gained rows here, so in this branch the data area is the
                    // one shown.
                    if (mRechargeList.size() == 0) {
                        mDataArea.setVisibility(View.GONE);
                        mIvwEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mIvwEmpty.setVisibility(View.GONE);
                        mDataArea.setVisibility(View.VISIBLE);
                    }

                    page++;
                } else {
                    // With no rows the list is kept as it is; only the footer and the empty image
                    // are updated.
                    if (!isRefresh) {
                        mFooterAdapter.removeFootView();
                    }
                    if (mRechargeList.size() == 0) {
                        mDataArea.setVisibility(View.GONE);
                        mIvwEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mIvwEmpty.setVisibility(View.GONE);
                        mDataArea.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onFailed(String msg) {
                // Only a load-more has a footer and a pending scroll state to undo; a failed
                // refresh just shows the message.
                if (!isRefresh) {
                    mFooterAdapter.removeFootView();
                    mScrollListener.loadFailed();
                }
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with the resource id looked up by name and, on a match,
        // steps back in the AccountDialog slot.
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "back")) {
            ContentViewManager.instance().back(AccountDialog.class.getSimpleName());
        }
    }

    @Override
    public String getName() {
        return "个人中心";
    }

    @Override
    public boolean isCanBack() {
        return true;
    }
}
