/*
 * Shows a paged recharge history in a RecyclerView, loading the first page when the view is built
 * and more pages when scrolling reaches the end. mPlatform.getRechargeList fetches the page
 * numbered by the field page. A success appends to mRechargeList, which the adapter shares, and
 * then advances page; a refresh first clears the list and takes totalPage from the result. During
 * a load-more a footer is shown until the call returns, and a failure is reported back to the
 * scroll listener. The back button makes the host AccountActivity show the account fragment.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.adapter.base.HeaderAndFooterWrapper;
import com.obmemex.sdklibrary.adapter.listener.EndlessRecyclerOnScrollListener;
import com.obmemex.sdklibrary.adapter.recharge.RechargeListAdapter;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

import java.util.ArrayList;
import java.util.List;

public class RechargeListV4Fragment extends BaseV4Fragment implements View.OnClickListener {
    private RecyclerView mRvwRechargeList;
    private LinearLayoutManager mLayoutManager;
    private HeaderAndFooterWrapper mFooterAdapter;
    private RechargeListAdapter mAdapter;
    /**
     * The adapter holds this same list, so changes appear once notifyDataSetChanged runs on the
     * wrapper.
     */
    private List<RechargeListResponse.DataBeanX.DataBean> mRechargeList = new ArrayList<>();
    private ImageView mBackImg;
    private TextView mTitleView;
    private ImageView mIvwEmpty;
    private AccountUserV4Fragment mUserFragment;
    private LinearLayout mDataArea;
    private AccountActivity mParent;
    /**
     * The next page to request, counted from 1. It goes up by one after each successful load.
     */
    private int page = 1;
    /**
     * Set only by a refresh load, from the result's page count.
     */
    private int totalPage = 1;
    private EndlessRecyclerOnScrollListener mScrollListener;

    @Override
    protected void initData() {

        mUserFragment = new AccountUserV4Fragment();
        // The cast requires the host activity to be an AccountActivity.
        mParent = (AccountActivity) getActivity();
        mAdapter = new RechargeListAdapter(mRechargeList);
        // The wrapper, not mAdapter, is set on the RecyclerView, so footer changes and
        // notifications go through it.
        mFooterAdapter = new HeaderAndFooterWrapper(mAdapter);
    }

    @Override
    protected void initView(View view) {
        mBackImg = findView("back");
        mRvwRechargeList = findView("rvw_recharge_list");
        mTitleView = findView("tvw_title");
        mIvwEmpty = findView("ivw_empty");
        mDataArea = findView("llt_date_area");
        mTitleView.setText("充值记录");
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRvwRechargeList.setLayoutManager(mLayoutManager);
        mRvwRechargeList.setAdapter(mFooterAdapter);
        Log.e("RechargeListV4Fragment", "initView");
        // The first load is a refresh with page still at 1.
        getRechargeList(true);
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);

        // Kept in a field so that onFailed can call loadFailed on it.
        mRvwRechargeList.addOnScrollListener(mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // currentPage comes from the scroll listener, not from the page field. More pages
                // are requested while that value is at most totalPage.
                if (currentPage < totalPage + 1) {
                    // The footer added here is removed again when a non-refresh load returns.
                    mFooterAdapter.addFootView(LayoutInflater.from(getActivity()).inflate(GetResIdUtil.getId(getActivity(), "layout", "view_default_footer"), null));
                    getRechargeList(false);
                }
            }
        });
    }

    @Override
    protected String setLayoutName() {
        return "fragment_recharge_list";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "back")) {
            // Shows the same AccountUserV4Fragment instance, created once in initData, each time.
            mParent.changeView(mUserFragment);
        }
    }

    /**
     * @Description 获取充值记录
     */
    private void getRechargeList(final boolean isRefresh) {
        mPlatform.getRechargeList(getActivity(), page, new SDKSimpleCallBack<RechargeListResponse.DataBeanX>() {
            @Override
            public void onSuccess(RechargeListResponse.DataBeanX result) {
                // Worked example: a refresh with pagecount 3 sets page to 1 and totalPage to 3,
                // and the increment at the end leaves page at 2. Scroll loads then ask for pages 2
                // and 3.
                if (isRefresh) {
                    mRechargeList.clear();
                    page = 1;
                    totalPage = result.getPagecount();
                }

                if (!isRefresh) {
                    mFooterAdapter.removeFootView();
                }
                mRechargeList.addAll(result.getData());
                mFooterAdapter.notifyDataSetChanged();
                // An empty list hides the data area and shows the empty image. Any rows bring the
                // data area back.
                if (mRechargeList.size() == 0) {
                    mDataArea.setVisibility(View.GONE);
                    mIvwEmpty.setVisibility(View.VISIBLE);
                } else {
                    mIvwEmpty.setVisibility(View.GONE);
                    mDataArea.setVisibility(View.VISIBLE);
                }
                page++;
            }

            // A failure leaves page as it is, and a further page is asked for again on the next scroll.
            @Override
            public void onFailed(String errorMsg) {
                // The footer is removed and loadFailed is called only for a load-more, because
                // only onLoadMore adds a footer.
                if (!isRefresh) {
                    mFooterAdapter.removeFootView();
                    mScrollListener.loadFailed();
                }
                // The activity may already be gone when the reply arrives, and then no toast is
                // shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
