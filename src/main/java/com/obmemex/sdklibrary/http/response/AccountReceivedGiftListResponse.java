/*
 * Holds a reply listing gifts the account has received, each with an activation code. The
 * @JSONField names on the setters map type_id, type_name, explain and code onto renamed setters.
 * Every field is a string, including type_id, which the other gift reply reads as an int.
 */
package com.obmemex.sdklibrary.http.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AccountReceivedGiftListResponse extends BaseResponse {

    private List<GiftData> data;

    public List<GiftData> getData() {
        return data;
    }

    public void setData(List<GiftData> data) {
        this.data = data;
    }

    public static class GiftData {
        private String type_id;
        private String type_name;
        private String explain;
        private String uid;
        private String code;

        public String getGiftId() {
            return type_id;
        }

        @JSONField(name = "type_id")
        public void setGiftId(String giftId) {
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

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getActivationCode() {
            return code;
        }

        /**
         * The JSON key is code, but the setter and getter call it the activation code.
         */
        @JSONField(name = "code")
        public void setActivationCode(String activationCode) {
            this.code = activationCode;
        }
    }

}
