/*
 * Shows RechargeListResponse.DataBeanX.DataBean entries with RechargeListHolder. The
 * layout_recharge_list layout is resolved by name through GetResIdUtil. viewType is ignored in
 * both methods, so one layout serves every row.
 */
package com.obmemex.sdklibrary.adapter.recharge;

import android.content.Context;
import android.view.View;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.holder.recharge.RechargeListHolder;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

public class RechargeListAdapter extends BaseRecyclerViewAdapter<RechargeListResponse.DataBeanX.DataBean>{


    public RechargeListAdapter(List<RechargeListResponse.DataBeanX.DataBean> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<RechargeListResponse.DataBeanX.DataBean> getHolder(View view, int viewType) {
        return new RechargeListHolder(view);
    }

    @Override
    public int getLayoutId(int viewType, Context context) {
        return GetResIdUtil.getId(context, "layout", "layout_recharge_list");
    }
}
