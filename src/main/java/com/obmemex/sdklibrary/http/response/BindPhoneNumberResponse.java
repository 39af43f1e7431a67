package com.obmemex.sdklibrary.http.response;

/**
 * Reply of the verify-code, bind/unbind phone, password and real-name requests.
 */
public class BindPhoneNumberResponse extends VerifyCodeResponse {

    /**
     * This is added to the fields inherited from VerifyCodeResponse.
     */
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
