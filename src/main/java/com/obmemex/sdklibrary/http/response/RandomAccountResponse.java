/*
 * Carries the visitor account the server generated, username and password, inside data, under the
 * shared state and msg head; data is null when the reply has no such object.
 */
package com.obmemex.sdklibrary.http.response;

/**
 * Visitor account the server generates.
 */
public class RandomAccountResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String username;
        /**
         * Held as the plain text received, with no hashing in this class.
         */
        private String password;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
