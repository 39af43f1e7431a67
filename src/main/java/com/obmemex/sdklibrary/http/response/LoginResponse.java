/*
 * Maps the reply that starts a session: data carries the user id, token and sign, the verify and
 * push-socket addresses, and a set of flags. Every flag is a String except vip, so callers compare
 * text rather than test booleans. data is null when the reply has none, and each nested getter
 * needs a null check first.
 */
package com.obmemex.sdklibrary.http.response;

/**
 * Reply of login, auto-login and both registers. auth, phone and phone_hint are "true"/"false"
 * strings; socket_ip is "host:port" of the push socket.
 */
public class LoginResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Kept as text even when it holds digits, so compare it with equals, not as a number.
         */
        private String uid;
        private String token;
        private String code;
        private String sign;
        private String verify_url;
        /**
         * A single "host:port" string; the caller has to split it before opening the socket.
         */
        private String socket_ip;
        /**
         * Here the flag is "true" or "false", while the key of the same name in UserInfoResponse
         * uses "1", so the two tests cannot be shared.
         */
        private String phone_hint;
        private String auth_close;
        private String auth;
        private String phone;
        /**
         * The only real boolean in the block; it is false when the key is missing.
         */
        private boolean vip;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getVerify_url() {
            return verify_url;
        }

        public void setVerify_url(String verify_url) {
            this.verify_url = verify_url;
        }

        public String getSocket_ip() {
            return socket_ip;
        }

        public void setSocket_ip(String socket_ip) {
            this.socket_ip = socket_ip;
        }

        public String getPhone_hint() {
            return phone_hint;
        }

        public void setPhone_hint(String phone_hint) {
            this.phone_hint = phone_hint;
        }

        public String getAuth_close() {
            return auth_close;
        }

        public void setAuth_close(String auth_close) {
            this.auth_close = auth_close;
        }

        public String getAuth() {
            return auth;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public boolean isVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }
    }
}
