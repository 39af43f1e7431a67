/*
 * Base RecyclerView adapter that binds items of type T from a list into BaseHolder rows.
 * onCreateViewHolder inflates the subclass's layout for the view type and asks the subclass for
 * the holder. onBindViewHolder hands the item and its position to that holder, then sets a click
 * listener that forwards to whatever listener is registered through setOnItemClickListener.
 */
package com.obmemex.sdklibrary.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmemex.sdklibrary.holder.base.BaseHolder;

import java.util.List;

/**
 * List adapter over mInfos. Subclasses name the row layout and build the holder; item clicks go to
 * the OnRecyclerViewItemClickListener.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseHolder<T>> {

    /**
     * Held by reference from the constructor, not copied, so later changes to the list show only
     * after a notify call. It may be null, which getItemCount treats as empty.
     */
    protected List<T> mInfos;

    private OnRecyclerViewItemClickListener<T> mOnItemClickListener;

    protected BaseRecyclerViewAdapter(List<T> infos) {
        this.mInfos = infos;
    }

    /**
     * 创建holder
     */
    public abstract BaseHolder<T> getHolder(View v, int viewType);

    /**
     * 布局id
     */
    public abstract int getLayoutId(int viewType, Context context);

    @Override
    public BaseHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType, parent.getContext()), parent, false);
        return getHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, final int position) {
        // The data and position read here are captured by the click handler below, so a click
        // reports them as they were at this bind.
        final T data = mInfos.get(position);
        holder.setData(data, position);
        // A new listener replaces the row's old one on every bind. It looks up
        // mOnItemClickListener at click time, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, getItemViewType(position), data, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener<T> {
        void onItemClick(View view, int viewType, T data, int position);
    }
}
