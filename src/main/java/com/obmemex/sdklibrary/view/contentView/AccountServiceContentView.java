/*
 * Builds a customer-service pane with two tabs switched by a radio group: contact rows for qq,
 * weixin, mail and phone, and a paged list of question articles. A single instance lives in a
 * static field; getInstance creates it lazily and onDestroy clears it. initData must run before
 * initView, because the contact helper's init reads mCacheManager to fill its rows from cache
 * before it asks the platform for fresh data. onRefresh reloads page 1 of the questions and
 * reloads or re-selects the contact tab. Paging state stays inside the ServiceQuestion helper.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.adapter.base.HeaderAndFooterWrapper;
import com.obmemex.sdklibrary.adapter.listener.EndlessRecyclerOnScrollListener;
import com.obmemex.sdklibrary.adapter.service.ServiceQuestionListAdapter;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

import java.util.ArrayList;
import java.util.List;

public class AccountServiceContentView extends BaseContentView {
    private UserData mUser;
    private CacheManager mCacheManager;
    /**
     * Shared instance returned by getInstance; onDestroy sets it back to null so a later call
     * builds a new one.
     */
    private static AccountServiceContentView mServiceView;
    private ServiceContact mServiceContactView;
    private ServiceQuestion mServiceQuestionView;

    private RadioGroup mTipGroup;
    private RadioButton mRbtContactService;
    private RadioButton mRbtQuestionList;

    private RelativeLayout mRltQQContent;
    private RelativeLayout mRltWXContent;
    private RelativeLayout mRltMailContent;
    private RelativeLayout mRltTelContent;


    /**
     * Private so that instances come only from getInstance; the layout is looked up by name
     * through GetResIdUtil and inflated without a parent.
     */
    private AccountServiceContentView(final Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_service"), null, false));
    }

    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner test stops a second construction when two callers pass the first test
     * together. Only the first caller's context reaches the constructor; later arguments are
     * ignored until onDestroy clears the field.
     */
    public static AccountServiceContentView getInstance(Context context) {
        if (mServiceView == null) {
            synchronized (UserDataManager.class) {
                if (mServiceView == null) {
                    mServiceView = new AccountServiceContentView(context);
                }
            }
        }
        return mServiceView;
    }

    @Override
    protected void initData() {
        mCacheManager = CacheManager.instance(mContext);
        // The current user is read once here and is not read again on refresh.
        mUser = UserDataManager.instance(mContext).getCurrentUser();

    }

    @Override
    protected void initView(View view) {
        // Both helpers are created first, but their init runs last, after the shared contact rows
        // are found, because ServiceContact.setView writes into those rows.
        mServiceContactView = new ServiceContact();
        mServiceQuestionView = new ServiceQuestion();

        mTipGroup = findView("rg_tip_group");
        mRbtContactService = findView("rbt_contact_service");
        mRbtQuestionList = findView("rbt_service_question");

        //联系方式
        mRltQQContent = findView("rlt_qq_content");
        mRltWXContent = findView("rlt_wx_content");
        mRltMailContent = findView("rlt_mail_content");
        mRltTelContent = findView("rlt_tel_content");

        //init view
        mServiceContactView.init();
        mServiceQuestionView.init();
    }

    @Override
    protected void initListener() {
        mTipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                // Ids are resolved by resource name on every change and compared with the checked
                // id; any other id is ignored. Choosing contact hides the list, repaints the rows
                // from cache, and then fetches live contact data.
                if (id == GetResIdUtil.getId(mContext, "id", "rbt_contact_service")) {
                    //contact service
                    mServiceContactView.enable(true);
                    mServiceQuestionView.enable(false);
                    mServiceContactView.setView();
                    mServiceContactView.getServiceData();
                } else if (id == GetResIdUtil.getId(mContext, "id", "rbt_service_question")) {
                    //service question
                    mServiceContactView.enable(false);
                    mServiceQuestionView.enable(true);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The question list loads again from page 1. Setting the already checked button fires no
        // change event, so the contact pane is reloaded here when it is already selected.
        mServiceQuestionView.getData(true);
        if (mRbtContactService.isChecked()) {
            mServiceContactView.setView();
            mServiceContactView.getServiceData();
        } else {
            mRbtContactService.setChecked(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field lets getInstance build a new view, with a new context, after
        // teardown.
        mServiceView = null;
    }

    @Override
    public String getName() {
        return "客服中心";
    }

    /**
     * Paged question list. page holds the next page to request and totalPage comes from the latest
     * page-1 reply; both start at 1 until the first refresh reply arrives.
     */
    private class ServiceQuestion {
        private ContentViewManager mManager;

        private int page = 1;
        private int totalPage = 1;
        private List<AccountNotifyListResponse.DataBeanX.DataBean> mQuestionyData;
        private RecyclerView mRecyclerView;
        private ServiceQuestionListAdapter questionListAdapter;
        private LinearLayoutManager mLayoutManager;
        private HeaderAndFooterWrapper mFooterAdapter;
        private AccountWebContent mWebContent;
        private EndlessRecyclerOnScrollListener mScrollListener;

        /**
         * Wires the list, adapter and footer wrapper, then loads page 1. The RecyclerView is given
         * the footer wrapper, not the list adapter, so a loading footer can sit under the items;
         * both adapters are notified when the data changes.
         */
        public void init() {
            mQuestionyData = new ArrayList<>();
            mRecyclerView = findView("rvw_question_list");
            mLayoutManager = new LinearLayoutManager(getContext());
            questionListAdapter = new ServiceQuestionListAdapter(mQuestionyData);
            mFooterAdapter = new HeaderAndFooterWrapper(questionListAdapter);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mFooterAdapter);
            mManager = ContentViewManager.instance();
            mRecyclerView.addOnScrollListener(mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    // Loads only while currentPage is at most totalPage. With totalPage 3,
                    // currentPage 3 loads and currentPage 4 does nothing.
                    if (currentPage < totalPage + 1) {
                        // A loading footer is added before each fetch and removed when it returns.
                        mFooterAdapter.addFootView(LayoutInflater.from(mContext).inflate(GetResIdUtil.getId(mContext, "layout", "view_default_footer"), null));
                        getData(false);
                    }
                }
            });
            questionListAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener<AccountNotifyListResponse.DataBeanX.DataBean>() {
                @Override
                public void onItemClick(View view, int type, AccountNotifyListResponse.DataBeanX.DataBean data, int position) {
                    // Each tap builds a new web content from the item's title and url and hands it
                    // to the manager under the dialog's simple class name.
                    mWebContent = new AccountWebContent.Builder(mContext, data.getTitle(), data.getUrl()).build();
                    mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mWebContent);

                }
            });

            getData(true);

        }


        public void enable(boolean enable) {
            // Toggles only the list; the radio listener toggles the contact pane separately.
            mRecyclerView.setVisibility(enable ? VISIBLE : GONE);
        }


        /**
         * isRef true asks for page 1, clears the list and resets paging from the response. false
         * appends the next page. page only advances on a non-empty success, so a failed page is
         * requested again on the next scroll.
         */
        public void getData(final boolean isRef) {
            // A refresh asks for page 1 whatever page holds; an append asks for the stored next
            // page.
            mPlatform.getArticleList(mContext, 2, isRef ? 1 : page, new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
                @Override
                public void onSuccess(AccountNotifyListResponse.DataBeanX dataBean) {
                    // An empty or null response changes nothing but the footer, which goes.
                    if (dataBean == null || dataBean.getData() == null || dataBean.getData().size() == 0) {
                        if (!isRef) {
                            mFooterAdapter.removeFootView();
                        }
                        return;
                    }
                    // Old items are cleared only once a non-empty refresh reply arrives, so an
                    // empty or failed refresh leaves the previous list on screen.
                    if (isRef) {
                        mQuestionyData.clear();
                        // After the add, page becomes 2.
                        page = 1;
                        // totalPage comes only from refresh replies; appended pages keep the
                        // earlier count.
                        totalPage = dataBean.getPagecount();
                        mScrollListener.reset();
                    }
                    if (!isRef) {
                        mFooterAdapter.removeFootView();
                    }
                    // Example: a refresh reply gives totalPage 3, and page goes from 1 to 2. The
                    // next scroll fetches page 2 and page becomes 3.
                    mQuestionyData.addAll(dataBean.getData());
                    questionListAdapter.notifyDataSetChanged();
                    mFooterAdapter.notifyDataSetChanged();
                    page++; //This is next page.
                }

                @Override
                public void onFailed(String errMsg) {
                    // A failed refresh changes nothing. A failed append removes the footer, tells
                    // the scroll listener, and shows the message, and page stays where it was.
                    if (!isRef) {
                        mFooterAdapter.removeFootView();
                        mScrollListener.loadFailed();
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    /**
     * Contact pane. Its rows are filled from cache first and then overwritten from the platform
     * reply; each row is shown only when its value is non-empty.
     */
    private class ServiceContact {

        private FrameLayout mFrameLayout;
        private ImageView mIvwWeixinIcon;

        private ImageView mIvwServiceQQ;

        private TextView mTvwQQ;
        private TextView mTvwWX;
        private TextView mTvwPhone;
        private TextView mTvwMail;

        public void init() {

            mIvwServiceQQ = findView("ivw_contact_qq");
            mFrameLayout = findView("flt_service_contact");
            mIvwWeixinIcon = findView("ivw_wexin_icon");

            mTvwQQ = findView("tvw_service_qq");
            mTvwWX = findView("tvw_service_wx");
            mTvwMail = findView("tvw_service_mail");
            mTvwPhone = findView("tvw_service_phone");

            setView();

            // The icon uses whatever number the text view holds, so it follows the last fill from
            // cache or network.
            mIvwServiceQQ.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    startQQ(mTvwQQ.getText().toString());
                }
            });

            // Stays disabled until a network reply carries a non-empty qq value; a number from
            // cache alone does not enable it.
            mIvwServiceQQ.setEnabled(false);
            getServiceData();
        }

        void setView() {
            // A null cache returns early and leaves the rows as they were, either the layout
            // defaults or the last fill.
            AccountServiceDataResponse.DataBean serviceCache = mCacheManager.getServiceCache();
            if (serviceCache == null) {
                return;
            }
            if (!TextUtils.isEmpty(serviceCache.getQq())) {
                mRltQQContent.setVisibility(VISIBLE);
                mTvwQQ.setText(serviceCache.getQq());
            } else {
                mRltQQContent.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(serviceCache.getWeixin())) {
                mRltWXContent.setVisibility(VISIBLE);
                mTvwWX.setText(serviceCache.getWeixin());
            } else {
                mRltWXContent.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(serviceCache.getMail())) {
                mRltMailContent.setVisibility(VISIBLE);
                mTvwMail.setText(serviceCache.getMail());
            } else {
                mRltMailContent.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(serviceCache.getPhone())) {
                mRltTelContent.setVisibility(VISIBLE);
                mTvwPhone.setText(serviceCache.getPhone());
            } else {
                mRltTelContent.setVisibility(GONE);
            }
        }

        void enable(boolean enable) {
            mFrameLayout.setVisibility(enable ? VISIBLE : GONE);
        }

        /**
         * An empty number does nothing. Otherwise the number is appended to SDKParams.KEFU_URL and
         * opened with ACTION_VIEW. If starting the activity throws, for instance with
         * ActivityNotFoundException when no app handles the uri, a toast is shown instead.
         */
        private void startQQ(String qqNum) {
            if (TextUtils.isEmpty(qqNum)) {
                return;
            }
            try {
                String url = SDKParams.KEFU_URL + qqNum;
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Toast.makeText(mContext, "请检查QQ是否安装，或是否开启“读取已安装应用列表”权限", Toast.LENGTH_SHORT).show();
            }
        }

        void getServiceData() {
            // Applies the same row rules as setView to the live reply, and only this path enables
            // the QQ icon. On failure the cached content stays.
            mPlatform.getServiceData(mContext, new SDKSimpleCallBack<AccountServiceDataResponse.DataBean>() {
                @Override
                public void onSuccess(AccountServiceDataResponse.DataBean serviceData) {

                    if (!TextUtils.isEmpty(serviceData.getQq())) {
                        mRltQQContent.setVisibility(VISIBLE);
                        mTvwQQ.setText(serviceData.getQq());
                        mIvwServiceQQ.setEnabled(true);
                    } else {
                        mRltQQContent.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(serviceData.getWeixin())) {
                        mRltWXContent.setVisibility(VISIBLE);
                        mTvwWX.setText(serviceData.getWeixin());
                    } else {
                        mRltWXContent.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(serviceData.getMail())) {
                        mRltMailContent.setVisibility(VISIBLE);
                        mTvwMail.setText(serviceData.getMail());
                    } else {
                        mRltMailContent.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(serviceData.getPhone())) {
                        mRltTelContent.setVisibility(VISIBLE);
                        mTvwPhone.setText(serviceData.getPhone());
                    } else {
                        mRltTelContent.setVisibility(GONE);
                    }
                }

                @Override
                public void onFailed(String errMsg) {

                }
            });
        }
    }
}
