package com.obmemex.sdklibrary.http.response;

/**
 * @describe 获取验证码的实体类
 */

public class VerifyCodeResponse extends BaseResponse {
}
