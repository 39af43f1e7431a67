package com.obmemex.sdklibrary.holder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder of BaseRecyclerViewAdapter rows; subclasses look up their views on itemView.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        // itemView is the inflated row that subclasses look their views up on; RecyclerView does
        // not accept null here.
        super(itemView);
    }

    /**
     * 绑定数据
     */
    public abstract void setData(T data, int position);
}
