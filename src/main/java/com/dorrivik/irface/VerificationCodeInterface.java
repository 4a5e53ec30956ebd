/*
 * Callback pair reporting whether a request succeeded or failed, with no payload.
 */
package com.dorrivik.irface;

public interface VerificationCodeInterface {
    /**
     * 验证码获取成功
     * */
    void onSuccess();
    /**
     * 验证码获取失败
     * */
    void onFail();
}
