/*
 * A RecyclerView holder for a footer row that binds nothing and keeps no state.
 */
package com.obmemex.sdklibrary.holder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FootViewHolder extends RecyclerView.ViewHolder {

    public FootViewHolder(View itemView) {
        super(itemView);
    }
}
