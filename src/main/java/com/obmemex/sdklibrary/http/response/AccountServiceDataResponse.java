package com.obmemex.sdklibrary.http.response;

/**
 * Customer-service contacts; an empty value hides its row.
 */
public class AccountServiceDataResponse extends BaseResponse {

    /**
     * CacheManager keeps this bean as either the service or the VIP-service contacts.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The same four contacts as init's kefu block.
     */
    public static class DataBean extends InitResponse.DataBean.KefuBean {
    }
}
