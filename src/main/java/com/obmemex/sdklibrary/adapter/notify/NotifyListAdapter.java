/*
 * Binds NotifyInfo items to NotifyListHolder rows and ignores viewType. The layout_notify_list
 * layout is looked up by name through GetResIdUtil, so a missing resource shows up only at
 * runtime.
 */
package com.obmemex.sdklibrary.adapter.notify;

import android.content.Context;
import android.view.View;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.holder.notify.NotifyListHolder;
import com.obmemex.sdklibrary.notify.bean.NotifyInfo;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

public class NotifyListAdapter extends BaseRecyclerViewAdapter<NotifyInfo> {

    public NotifyListAdapter(List<NotifyInfo> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<NotifyInfo> getHolder(View view, int viewType) {
        return new NotifyListHolder(view);
    }

    @Override
    public int getLayoutId(int viewType, Context context) {
        return GetResIdUtil.getId(context, "layout", "layout_notify_list");
    }
}
