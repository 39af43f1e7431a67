/*
 * Holds a reply whose data is a list of gift entries. The @JSONField names on the setters map the
 * reply keys type_id, type_name, explain and received onto setters with friendlier names. Each
 * getter returns the same raw field its setter fills.
 */
package com.obmemex.sdklibrary.http.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AccountGiftListResponse extends BaseResponse {

    private List<GiftData> data;

    public List<GiftData> getData() {
        return data;
    }

    public void setData(List<GiftData> data) {
        this.data = data;
    }

    public static class GiftData {
        /**
         * Numeric here, while the received-gift reply carries type_id as a string.
         */
        private int type_id;
        private String type_name;
        private String explain;
        private int received;

        public int getGiftId() {
            return type_id;
        }

        @JSONField(name = "type_id")
        public void setGiftId(int giftId) {
            this.type_id = giftId;
        }

        public String getGiftName() {
            return type_name;
        }

        @JSONField(name = "type_name")
        public void setGiftName(String giftName) {
            this.type_name = giftName;
        }

        public String getDescription() {
            return explain;
        }

        @JSONField(name = "explain")
        public void setDescription(String description) {
            this.explain = description;
        }

        /**
         * Returns the raw int from the reply rather than a boolean, so callers compare the number
         * themselves.
         */
        public int isReceived() {
            return received;
        }

        @JSONField(name = "received")
        public void setIsReceived(int isReceived) {
            this.received = isReceived;
        }
    }

}
