/*
 * Shows notices from the local store, with page holding the next store page to read and totalPage
 * the page count from the last server answer. initData reads store page 1 so the adapter has rows
 * at once. initView then asks the server for page 1, and on success rebuilds the list from the
 * store. Scrolling to the end loads the next page, from the store when it has rows and otherwise
 * from the server first. Every load and every tap recomputes whether any loaded notice is unread
 * and reports this to FloatMenuDataManager.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.adapter.base.HeaderAndFooterWrapper;
import com.obmemex.sdklibrary.adapter.listener.EndlessRecyclerOnScrollListener;
import com.obmemex.sdklibrary.adapter.notify.NotifyListAdapter;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.manager.FloatMenuDataManager;
import com.obmemex.sdklibrary.notify.bean.NotifyInfo;
import com.obmemex.sdklibrary.notify.db.NotifyDAOImpl;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

import java.util.List;

/**
 * Notice tab of AccountActivity, the fragment twin of AccountNotifyContentView: the notice list read
 * from the local notice store 10 rows a page. A tapped notice opens its url in the browser.
 */
public class AccountNotifyV4Fragment extends BaseV4Fragment {

    private RecyclerView mNotifyList;
    private LinearLayoutManager mLayoutManager;
    /**
     * The adapter is built on this list object, so later loads only clear it and append to it and
     * never replace it.
     */
    private List<NotifyInfo> mDBNotifyData;
    private NotifyListAdapter notifyListAdapter;
    private HeaderAndFooterWrapper<NotifyInfo> mFooterAdapter;
    private ImageView mIvwEmpty;
    private NotifyDAOImpl mNotifyDao;
    // 下一次从数据库读取的页
    private int page = 1;
    /**
     * Until the server answers, the value 1 lets onLoadMore proceed only for currentPage below 2.
     */
    private int totalPage = 1;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private FloatMenuDataManager mDataManager;

    @Override
    protected String setLayoutName() {
        return "fragment_account_notify";
    }

    @Override
    protected void initData() {
        mDataManager = FloatMenuDataManager.instance(getActivity());
        mNotifyDao = NotifyDAOImpl.getInstance(getActivity());
        mDBNotifyData = mNotifyDao.getNotify(page, 10);
    }

    @Override
    protected void initView(View rootView) {
        mNotifyList = findView("rvw_notify_list");
        mIvwEmpty = findView("ivw_empty");
        mLayoutManager = new LinearLayoutManager(getActivity());
        mNotifyList.setLayoutManager(mLayoutManager);
        notifyListAdapter = new NotifyListAdapter(mDBNotifyData);
        mFooterAdapter = new HeaderAndFooterWrapper<NotifyInfo>(notifyListAdapter);
        mNotifyList.setAdapter(mFooterAdapter);
        // The store's first page stays on screen until the server answers.
        getNotifyData(true);
    }

    @Override
    protected void initListener() {
        notifyListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener<NotifyInfo>() {
            @Override
            public void onItemClick(View view, int viewType, NotifyInfo data, int position) {
                // A notice without a url is still marked read.
                if (!TextUtils.isEmpty(data.getUrl())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())));
                }
                // Marked both in the store and in the loaded list, so the row and the unread check
                // update without rereading the store.
                mNotifyDao.updateNotify(data.getId(), true);
                mDBNotifyData.get(position).setIsRead(1);
                mFooterAdapter.notifyDataSetChanged();
                checkUnReadData();
            }
        });

        mNotifyList.addOnScrollListener(mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Equivalent to currentPage <= totalPage. Example: with totalPage 3, scroll pages
                // 1 to 3 load and page 4 does nothing.
                if (currentPage < totalPage + 1) {
                    mFooterAdapter.addFootView(LayoutInflater.from(getActivity()).inflate(GetResIdUtil.getId(getActivity(), "layout", "view_default_footer"), null));
                    getNotifyData(false);
                }
            }
        });
    }

    /**
     * isRefresh: ask the server for page 1 and rebuild the list from the store. Otherwise read the
     * next page from the store, asking the server for it only when the store has none.
     */
    private void getNotifyData(boolean isRefresh) {
        if (isRefresh) {
            mDataManager.getNotifyData(new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
                @Override
                public void onSuccess(AccountNotifyListResponse.DataBeanX response) {
                    // Counting restarts: store page 1 replaces the list and page becomes 2 for the
                    // next scroll load.
                    page = 1;
                    totalPage = response.getPagecount();
                    mDBNotifyData.clear();
                    mDBNotifyData.addAll(mNotifyDao.getNotify(page, 10));
                    // The empty image is shown only when the store still has no rows after the
                    // server has answered.
                    if (mDBNotifyData.size() == 0) {
                        mNotifyList.setVisibility(View.GONE);
                        mIvwEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mIvwEmpty.setVisibility(View.GONE);
                        mNotifyList.setVisibility(View.VISIBLE);
                    }
                    page++;
                    mFooterAdapter.notifyDataSetChanged();
                    checkUnReadData();
                }

                @Override
                public void onFailed(String msg) {

                }
            }, 1);
        } else {
            mFooterAdapter.removeFootView();
            // Reads store page number page, with up to 10 rows.
            List<NotifyInfo> dbInfo = mNotifyDao.getNotify(page, 10);
            if (dbInfo == null || dbInfo.size() == 0) {
                // The store has nothing for this page, so the server is asked for it, and the same
                // store page is read again once the server answers.
                mDataManager.getNotifyData(new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
                    @Override
                    public void onSuccess(AccountNotifyListResponse.DataBeanX response) {
                        totalPage = response.getPagecount();
                        mDBNotifyData.addAll(mNotifyDao.getNotify(page, 10));
                        page++;
                        mFooterAdapter.notifyDataSetChanged();
                        checkUnReadData();
                    }

                    @Override
                    public void onFailed(String msg) {
                        // page is not advanced, so the next load asks for the same page again.
                        mScrollListener.loadFailed();
                        // The fragment may be detached by the time the server answers.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, page);
            } else {
                mDBNotifyData.addAll(dbInfo);
                page++;
                mFooterAdapter.notifyDataSetChanged();
                checkUnReadData();
            }
        }
    }

    /**
     * 已加载的公告中是否有未读
     */
    private void checkUnReadData() {
        // isRead 0 counts as unread. The loop stops at the first unread notice, and the result is
        // reported even when it is false, so reading the last unread notice clears the state.
        boolean isHasUnReadData = false;
        for (NotifyInfo data : mDBNotifyData) {
            if (data.getIsRead() == 0) {
                isHasUnReadData = true;
                break;
            }
        }
        mDataManager.refreshNotifyState(isHasUnReadData);
    }
}
