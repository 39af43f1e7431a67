package com.obmemex.sdklibrary.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.holder.base.FootViewHolder;
import com.obmemex.sdklibrary.holder.base.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a BaseRecyclerViewAdapter, adding header views before its rows and foot views (such as the
 * loading footer) after them. Give this wrapper to the RecyclerView.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private List<View> mHeaderViews = new ArrayList<>();
    private List<View> mFootViews = new ArrayList<>();

    private BaseRecyclerViewAdapter<T> mInnerAdapter;

    public HeaderAndFooterWrapper(BaseRecyclerViewAdapter<T> adapter) {
        mInnerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public void addFootView(View view) {
        mFootViews.add(view);
        notifyDataSetChanged();
    }

    public void removeFootView() {
        mFootViews.clear();
        notifyDataSetChanged();
    }

    private int getRealItemCount() {
        return mInnerAdapter.getItemCount();
    }

    private boolean isHeaderPosition(int position) {
        return position < mHeaderViews.size();
    }

    private boolean isFooterPosition(int position) {
        return position >= mHeaderViews.size() + getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return BASE_ITEM_TYPE_HEADER + position;
        } else if (isFooterPosition(position)) {
            return BASE_ITEM_TYPE_FOOTER + position - mHeaderViews.size() - getRealItemCount();
        }
        return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= BASE_ITEM_TYPE_FOOTER) {
            return new FootViewHolder(mFootViews.get(viewType - BASE_ITEM_TYPE_FOOTER));
        } else if (viewType >= BASE_ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mHeaderViews.get(viewType - BASE_ITEM_TYPE_HEADER));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        mInnerAdapter.onBindViewHolder((BaseHolder<T>) holder, position - mHeaderViews.size());
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + getRealItemCount() + mFootViews.size();
    }
}
