/*
 * A RecyclerView holder for a header row that binds nothing and keeps no state.
 */
package com.obmemex.sdklibrary.holder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public HeaderViewHolder(View itemView) {
        super(itemView);
    }
}
