/*
 * Data-free success and failure callback pair, shaped like the other result callbacks.
 */
package com.dorrivik.irface;

public interface MactInterface {

    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFail();
}
