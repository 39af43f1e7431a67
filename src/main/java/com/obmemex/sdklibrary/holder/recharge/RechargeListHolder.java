/*
 * Binds one recharge record into a recycled list item. The constructor resolves the amount,
 * payment type and time views by resource name once. setData fills all three on every bind, so
 * nothing is left over from a previous row. The pay time arrives as a string of Unix seconds and
 * is shown as a full date and time.
 */
package com.obmemex.sdklibrary.holder.recharge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.holder.base.BaseHolder;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.util.GetResIdUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RechargeListHolder extends BaseHolder<RechargeListResponse.DataBeanX.DataBean> {

    private TextView mTvwRechargeCount;
    private TextView mTvwRechargeType;
    private TextView mTvwRechargeTime;

    private Context mContext;

    public RechargeListHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mTvwRechargeCount = itemView.findViewById(GetResIdUtil.getId(mContext, "id",
                "tvw_recharge_count"));
        mTvwRechargeType = itemView.findViewById(GetResIdUtil.getId(mContext, "id",
                "tvw_recharge_type"));
        mTvwRechargeTime = itemView.findViewById(GetResIdUtil.getId(mContext, "id",
                "tvw_recharge_time"));
    }

    @Override
    public void setData(RechargeListResponse.DataBeanX.DataBean data, int position) {
        mTvwRechargeCount.setText(data.getMoney());
        mTvwRechargeType.setText(data.getPay_type());
        mTvwRechargeTime.setText(times(data.getPay_time()));
    }

    /**
     * Parses the string as int seconds and scales it to milliseconds. An empty or non-numeric
     * value throws NumberFormatException. Output uses the default time zone; for example, "0"
     * gives 1970.01.01 00:00:00 in UTC.
     */
    private String times(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        int i = Integer.parseInt(time);
        long lt = new Long(i);
        Date date = new Date(lt*1000);
        return sdf.format(date);
    }
}
