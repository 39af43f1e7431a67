/*
 * Binds a gift the user has already claimed, showing its name, description and activation code.
 * The copy button puts the code on the clipboard and shows a confirmation label for three seconds.
 * Its click listener is set once in the constructor and reads the code TextView, not the data. A
 * recycled row therefore copies whatever code the latest setData bound.
 */
package com.obmemex.sdklibrary.holder.gift;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

public class AccountReceivedGiftHolder extends BaseHolder<AccountReceivedGiftListResponse.GiftData>{

    private Context mContext;

    private TextView mTvwGiftName;

    private TextView mTvwGiftDescription;

    private TextView mTvwActivationCode;//激活码

    private TextView mTvwCopyData;//复制

    private TextView mTvwCopyResult;

    private Handler mTimeHandler;

    public AccountReceivedGiftHolder(View itemView) {
        super(itemView);

        mContext = itemView.getContext();

        mTvwGiftName = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_name"));

        mTvwGiftDescription = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_description"));

        mTvwActivationCode = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_gift_activation_code"));

        mTvwCopyData = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_copy_code"));

        mTvwCopyResult = itemView.findViewById(GetResIdUtil.getId(mContext, "id", "tvw_code_copy_result"));

        // Set once here rather than in setData, since copyText needs no per-row data beyond the
        // displayed text.
        mTvwCopyData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                copyText();
            }
        });
    }

    @Override
    public void setData(AccountReceivedGiftListResponse.GiftData data, int position) {

        mTvwGiftName.setText(data.getGiftName());

        mTvwGiftDescription.setText(data.getDescription());

        mTvwActivationCode.setText(data.getActivationCode());
    }

    /**
     * Copies the code as shown on screen, shows the confirmation label, then schedules it to hide
     * after three seconds.
     */
    private void copyText(){

        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        // "Label" is only the clip's description; the clip text is whatever the code view
        // currently displays.
        cm.setPrimaryClip(ClipData.newPlainText("Label",mTvwActivationCode.getText()));

        mTvwCopyResult.setVisibility(View.VISIBLE);

        // A new Handler per click; an earlier hide still pending is dropped first.
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacksAndMessages(null);
        }
        mTimeHandler = new Handler();

        mTimeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Checked only in case the view reference is gone when the delayed hide runs.
                if (mTvwCopyResult != null){

                    mTvwCopyResult.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }
}
