/*
 * Adapter that shows the inner adapter's rows first, then each added foot view at one extra
 * position. Positions below the inner count go to the inner adapter for type, holder and binding.
 * Positions past that count map to foot view index position minus that count, carried in the view
 * type as BASE_ITEM_TYPE_FOOTER plus the index. Adding or removing foot views refreshes the whole
 * list.
 */
package com.obmemex.sdklibrary.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.holder.base.FootViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a BaseRecyclerViewAdapter, adding foot views (such as the loading footer) after its rows.
 * Give this wrapper to the RecyclerView.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Foot view types start here, so the inner adapter's view types must stay below 200000, or its
     * rows would be taken for footers.
     */
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private List<View> mFootViews = new ArrayList<>();

    private BaseRecyclerViewAdapter<T> mInnerAdapter;

    public HeaderAndFooterWrapper(BaseRecyclerViewAdapter<T> adapter) {
        mInnerAdapter = adapter;
    }

    public void addFootView(View view) {
        mFootViews.add(view);
        notifyDataSetChanged();
    }

    /**
     * Clears every foot view, not only the last one added.
     */
    public void removeFootView() {
        mFootViews.clear();
        notifyDataSetChanged();
    }

    private int getRealItemCount() {
        return mInnerAdapter.getItemCount();
    }

    private boolean isFooterPosition(int position) {
        return position >= getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            // Example: with 10 inner rows, position 10 gives type 200000 and position 11 gives
            // 200001, the first and second foot views.
            return BASE_ITEM_TYPE_FOOTER + position - getRealItemCount();
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= BASE_ITEM_TYPE_FOOTER) {
            // The type carries the foot view's index, so the holder wraps that same added View.
            return new FootViewHolder(mFootViews.get(viewType - BASE_ITEM_TYPE_FOOTER));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            // Foot views are shown as they were added and need no binding.
            return;
        }
        mInnerAdapter.onBindViewHolder((BaseHolder<T>) holder, position);
    }

    @Override
    public int getItemCount() {
        // Example: 10 inner rows plus one loading footer gives 11.
        return getRealItemCount() + mFootViews.size();
    }
}
