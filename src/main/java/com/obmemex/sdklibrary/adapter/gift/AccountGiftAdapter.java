/*
 * Binds AccountGiftListResponse.GiftData items to AccountGiftHolder rows. GetResIdUtil looks up
 * the row layout by its resource name at runtime, not by a compiled R constant. getHolder and
 * getLayoutId both ignore viewType, so every row shares one holder class and one layout.
 */
package com.obmemex.sdklibrary.adapter.gift;

import android.content.Context;
import android.view.View;

import com.obmemex.sdklibrary.adapter.base.BaseRecyclerViewAdapter;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.holder.gift.AccountGiftHolder;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.util.List;

public class AccountGiftAdapter extends BaseRecyclerViewAdapter<AccountGiftListResponse.GiftData>{


    public AccountGiftAdapter(List<AccountGiftListResponse.GiftData> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<AccountGiftListResponse.GiftData> getHolder(View view, int viewType) {
        return new AccountGiftHolder(view);
    }

    @Override
    public int getLayoutId(int viewType, Context context) {
        return GetResIdUtil.getId(context, "layout", "layout_account_gift");
    }
}
