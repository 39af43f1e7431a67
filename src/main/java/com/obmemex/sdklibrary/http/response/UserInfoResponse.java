/*
 * Carries only phone_hint from the user-info reply; unlike LoginResponse, where the same key is
 * "true"/"false", here "1" is the value that asks for binding.
 */
package com.obmemex.sdklibrary.http.response;

/**
 * phone_hint "1" asks the user to bind a phone.
 */
public class UserInfoResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Any value other than "1", or null, means no prompt.
         */
        private String phone_hint;

        public String getPhone_hint() {
            return phone_hint;
        }

        public void setPhone_hint(String phone_hint) {
            this.phone_hint = phone_hint;
        }
    }
}
