/*
 * Shows a paged list of notices read from a local store, opens a tapped notice's page and marks it
 * read, and keeps a shared unread flag in step with the rows shown. The list read in initData is
 * the same object the adapter displays, so every later load fills it in place rather than
 * replacing it. initView needs that list, and initListener needs the adapter that initView builds.
 * A first refresh asks the server for page 1 and rereads the store, and scrolling to the end adds
 * a footer and loads the next page; page holds the number of the next store page to read.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

import java.util.List;

public class AccountNotifyContentView extends BaseContentView {

    private RecyclerView mNotifyList;
    private LinearLayoutManager mLayoutManager;
    private List<NotifyInfo> mDBNotifyData;
    private NotifyListAdapter notifyListAdapter;
    private HeaderAndFooterWrapper mFooterAdapter;
    private ImageView mIvwEmpty;
    private AccountWebContent mWebContent;
    private NotifyDAOImpl mNotifyDao;
    private int page = 1;
    /**
     * Page count from the last server reply; it starts at 1, so before any reply only currentPage
     * 1 passes the load-more check.
     */
    private int totalPage = 1;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private ContentViewManager mManager;
    private FloatMenuDataManager mDataManager;
    private boolean isHasUnReadData = false;

    public AccountNotifyContentView(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_notify"), null, false));
    }

    @Override
    protected void initData() {
        mManager = ContentViewManager.instance();
        mDataManager = FloatMenuDataManager.instance(mContext);
        mNotifyDao = NotifyDAOImpl.getInstance(mContext);
        // Reads page 1, ten rows, from the store so rows can show before the server answers; the
        // list must be non-null and mutable, since later loads clear it and append to it.
        mDBNotifyData = mNotifyDao.getNotify(page, 10);

    }

    @Override
    protected void initView(View view) {
        mNotifyList = findView("rvw_notify_list");
        mIvwEmpty = findView("ivw_empty");
        mLayoutManager = new LinearLayoutManager(getContext());
        mNotifyList.setLayoutManager(mLayoutManager);
        notifyListAdapter = new NotifyListAdapter(mDBNotifyData);
        mFooterAdapter = new HeaderAndFooterWrapper<NotifyInfo>(notifyListAdapter);
        mNotifyList.setAdapter(mFooterAdapter);
        getNotifyData(true);

    }

    @Override
    protected void initListener() {
        notifyListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener<NotifyInfo>() {
            @Override
            public void onItemClick(View view, int viewType, NotifyInfo data, int position) {
                // Opens the notice's URL in the AccountDialog slot, then marks the notice read
                // both in the store and in the in-memory row at the tapped position, so the list
                // redraws it and the unread flag is recomputed without a reload.
                mWebContent = new AccountWebContent.Builder(mContext, "公告", data.getUrl()).build();
                mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mWebContent);
                mNotifyDao.updateNotify(data.getId(), true);
                mDBNotifyData.get(position).setIsRead(1);
                mFooterAdapter.notifyDataSetChanged();
                checkUnReadData();
            }
        });

        mNotifyList.addOnScrollListener(mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The check passes while currentPage is at most totalPage: with totalPage 3,
                // currentPage 3 loads and 4 does nothing. The footer added here is taken off again
                // at the start of getNotifyData(false).
                if (currentPage < totalPage + 1) {
                    mFooterAdapter.addFootView(LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", "view_default_footer"), null));
                    getNotifyData(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    /**
     * If isRefresh is true, the server is asked for page 1 and the list is rebuilt. If it is
     * false, the next page is read from the store, and the server is asked for it only when the
     * store has no rows for that page. A failed request leaves the list as it is.
     */
    private void getNotifyData(boolean isRefresh) {
        if (isRefresh) {
            mDataManager.getNotifyData(new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
                @Override
                public void onSuccess(AccountNotifyListResponse.DataBeanX response) {
                    // Rereads store page 1 into the shared list and shows the empty image or the
                    // list depending on its size; page then becomes 2, so the next scroll reads
                    // store page 2.
                    page = 1;
                    totalPage = response.getPagecount();
                    mDBNotifyData.clear();
                    mDBNotifyData.addAll(mNotifyDao.getNotify(page, 10));
                    if (mDBNotifyData.size() == 0) {
                        mNotifyList.setVisibility(View.GONE);
                        mIvwEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mIvwEmpty.setVisibility(View.GONE);
                        mNotifyList.setVisibility(View.VISIBLE);
                    }
                    page++;
                    notifyListAdapter.notifyDataSetChanged();
                    mFooterAdapter.notifyDataSetChanged();
                    checkUnReadData();
                }

                @Override
                public void onFailed(String msg) {
                    // Page 1 of the store, read in initData, stays shown.
                    if (mDBNotifyData.size() == 0) {
                        mNotifyList.setVisibility(View.GONE);
                        mIvwEmpty.setVisibility(View.VISIBLE);
                    }
                    // Counts the rows from initData as page 1, so the next scroll reads page 2.
                    page++;
                }
            }, 1);
        } else {
            // The loading footer comes off before any read, so both the store path and the network
            // path start without it.
            mFooterAdapter.removeFootView();
            List<NotifyInfo> dbInfo = mNotifyDao.getNotify(page, 10);
            // Only an empty store page goes to the network, with the current page number; on
            // success that same page is read from the store again.
            if (dbInfo == null || dbInfo.size() == 0) {
                mDataManager.getNotifyData(new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
                    @Override
                    public void onSuccess(AccountNotifyListResponse.DataBeanX response) {
                        totalPage = response.getPagecount();
                        mDBNotifyData.addAll(mNotifyDao.getNotify(page, 10));
                        page++;
                        notifyListAdapter.notifyDataSetChanged();
                        mFooterAdapter.notifyDataSetChanged();
                        checkUnReadData();
                    }

                    @Override
                    public void onFailed(String msg) {
                        // page is left unchanged, so the next attempt asks for the same page.
                        mScrollListener.loadFailed();
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                }, page);
            } else {
                // Store rows are used as they are; only the wrapper is notified here, while the
                // network path notifies both adapters.
                mDBNotifyData.addAll(dbInfo);
                page++;
                mFooterAdapter.notifyDataSetChanged();
                checkUnReadData();
            }
        }
    }

    /**
     * Scans only rows already in the list and stops at the first with isRead 0; an empty list
     * reports false. The null check lets it be called before initData has run.
     */
    public void checkUnReadData() {
        if (mDataManager != null) {
            isHasUnReadData = false;
            for (NotifyInfo data : mDBNotifyData) {
                if (data.getIsRead() == 0) {
                    isHasUnReadData = true;
                    break;
                }
            }
            if (isHasUnReadData) {
                mDataManager.refreshNotifyState(true);
            } else {
                mDataManager.refreshNotifyState(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getName() {
        return "公告";
    }
}
