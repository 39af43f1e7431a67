/*
 * Shows AccountReceivedGiftListResponse.GiftData items through AccountReceivedGiftHolder. The
 * holder choice and the layout lookup both ignore viewType, so all rows look alike.
 */
package com.obmemex.sdklibrary.adapter.gift;

import android.content.Context;
import android.view.View;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.holder.gift.AccountReceivedGiftHolder;
import com.obmemex.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

public class AccountReceivedGiftAdapter extends BaseRecyclerViewAdapter<AccountReceivedGiftListResponse.GiftData>{

    public AccountReceivedGiftAdapter(List<AccountReceivedGiftListResponse.GiftData> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<AccountReceivedGiftListResponse.GiftData> getHolder(View view, int viewType) {
        return new AccountReceivedGiftHolder(view);
    }

    @Override
    public int getLayoutId(int viewType, Context context) {
        // The layout id is resolved from its name through GetResIdUtil on each call, with no
        // cached value.
        return GetResIdUtil.getId(context, "layout", "layout_account_received_gift");
    }
}
