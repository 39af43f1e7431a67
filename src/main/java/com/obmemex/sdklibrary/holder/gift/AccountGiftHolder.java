/*
 * Binds one gift into a list row and handles claiming it. setData fills in the name and
 * description. setButtonEnable then labels and enables the claim button from the received code: 0
 * not yet claimed, 1 all claimed, 2 claimed by this user. On a tap, gift 12 still unclaimed by an
 * unverified user opens the ID-binding content in the account dialog instead of claiming. Any
 * other tap calls QLGamePlatform.receiveGift. Success marks the gift 2, refreshes the button,
 * writes the item to CacheManager at this position and shows a result label for three seconds.
 * Failure shows the server message as a toast.
 */
package com.obmemex.sdklibrary.holder.gift;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.contentView.AccountBindIdContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

public class AccountGiftHolder extends BaseHolder<AccountGiftListResponse.GiftData> {

    private Context mContext;

    private TextView mTvwGiftName;

    private TextView mTvwGiftDescription;

    private TextView mTvwIsReceived;

    private TextView mReceiveResult;

    private QLGamePlatform mPlatform;

    private CacheManager mCacheManager;

    /**
     * A new Handler is created on each successful claim; it only hides the result label later.
     */
    private Handler mTimeHandler;

    public AccountGiftHolder(View itemView) {
        super(itemView);

        mContext = itemView.getContext();

        mCacheManager = CacheManager.instance(mContext);

        mTvwGiftName = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_name"));

        mTvwGiftDescription = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_description"));

        mTvwIsReceived = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_is_received"));

        mReceiveResult = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_receive_result"));

        mPlatform = QLGamePlatform.instance(mContext);
    }

    @Override
    public void setData(AccountGiftListResponse.GiftData data, final int position) {

        mTvwGiftName.setText(data.getGiftName());

        mTvwGiftDescription.setText(data.getDescription());

        setButtonEnable(data);

        // The anonymous listener and callback need a final reference. Because the same object is
        // mutated on success, the row's data and the cached item stay the same.
        final AccountGiftListResponse.GiftData paramData = data;

        mTvwIsReceived.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 礼包id
                HTLog.e("gift 礼包id type_id == " + paramData.getGiftId());
                // 礼包名
                HTLog.e("gift 礼包名 type_name == " + paramData.getGiftName());
                // 礼包描述
                HTLog.e("gift 礼包描述 explain == " + paramData.getDescription());
                // 是否已经领取
                HTLog.e("gift 是否已经领取 received == " + paramData.isReceived());

                UserData userData = UserDataManager.instance(mContext).getCurrentUser();

                // The user is fetched before the check but only dereferenced when the gift is id
                // 12 and unclaimed, thanks to short-circuit evaluation. Example: id 12, received
                // 0, isAuth false opens the binding view and sends no request. With isAuth true
                // the claim request goes out.
                if (paramData.getGiftId() == 12 && paramData.isReceived() == 0 && !userData.isAuth()) {

                    HTLog.e("返回！！！");

                    ContentViewManager manager = ContentViewManager.instance();

                    AccountBindIdContent content = new AccountBindIdContent(mContext);

                    manager.showContentIntoView(AccountDialog.class.getSimpleName(), content);

                    return;
                }

                mPlatform.receiveGift(mContext, paramData.getGiftId(), new SDKSimpleCallBack<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse result) {

                        // Setting 2 makes setButtonEnable show the claimed label and disable the
                        // button, so the same row cannot send the claim again.
                        paramData.setIsReceived(2);//刷新显示已领取

                        setButtonEnable(paramData);

                        // Stores the updated item at the row's position, so the cached gift list
                        // also records the claim.
                        mCacheManager.setItemGiftCache(paramData, position);

                        mReceiveResult.setVisibility(View.VISIBLE);

                        mTimeHandler = new Handler();

                        mTimeHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                // The label is checked only in case the view reference is gone
                                // after the three-second delay.
                                if (mReceiveResult != null) {

                                    mReceiveResult.setVisibility(View.GONE);
                                }
                            }
                        }, 3000);
                    }

                    @Override
                    public void onFailed(String errorMsg) {

                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Enabling depends only on code 0. Example: code 1 gives the "all claimed" text and a disabled
     * button. A code outside 0 to 2 keeps the old text but is still disabled.
     */
    private void setButtonEnable(AccountGiftListResponse.GiftData data) {

        boolean isEnable = data.isReceived() == 0 ? true : false;

        switch (data.isReceived()) {
            case 0://未领取
                mTvwIsReceived.setText("马上领取");
                break;
            case 1://已被领完
                mTvwIsReceived.setText("已经领完了");
                break;
            case 2://已领取
                mTvwIsReceived.setText("已领取");
                break;
            default:
                break;

        }

        mTvwIsReceived.setClickable(isEnable);
        mTvwIsReceived.setEnabled(isEnable);
    }
}
