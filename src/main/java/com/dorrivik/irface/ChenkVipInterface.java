/*
 * Result callback pair; neither success nor failure carries any data.
 */
package com.dorrivik.irface;

public interface ChenkVipInterface {

    /**
     * 成功
     */
    void onSuccess();

    /**
     * 失败
     */
    void onFail();
}
