/*
 * Result callback passing a JSON object on success and nothing on failure.
 */
package com.dorrivik.irface;

import org.json.JSONObject;

public interface OnConfigInterface {
    /**
     * 成功
     */
    void onSuccess(JSONObject jsonObject);

    /**
     * 失败
     */
    void onFail();
}
