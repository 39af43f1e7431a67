/*
 * Adds nothing to BaseResponse; only state and msg are read.
 */
package com.obmemex.sdklibrary.http.response;

public class OrderResponse extends BaseResponse {
}
