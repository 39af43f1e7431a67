/*
 * Shows AccountNotifyListResponse.DataBeanX.DataBean entries with ServiceQuestionHolder rows.
 * viewType is ignored, so all rows share one holder and one layout.
 */
package com.obmemex.sdklibrary.adapter.service;

import android.content.Context;
import android.view.View;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.holder.service.ServiceQuestionHolder;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

public class ServiceQuestionListAdapter extends BaseRecyclerViewAdapter<AccountNotifyListResponse.DataBeanX.DataBean> {

    public ServiceQuestionListAdapter(List<AccountNotifyListResponse.DataBeanX.DataBean> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<AccountNotifyListResponse.DataBeanX.DataBean> getHolder(View view, int viewType) {
        return new ServiceQuestionHolder(view);
    }

    @Override
    public int getLayoutId(int viewType, Context context) {
        // Uses the same layout_notify_list layout as NotifyListAdapter, so ServiceQuestionHolder
        // must find the view ids that this layout supplies.
        return GetResIdUtil.getId(context, "layout", "layout_notify_list");
    }
}
