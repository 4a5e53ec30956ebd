/*
 * Result callback whose success delivers a JSON object and whose failure delivers nothing.
 */
package com.dorrivik.irface;

import org.json.JSONObject;

public interface LoginInterface {

    /**
     * 成功
     */
    void onSuccess(JSONObject jsonObject);

    /**
     * 失败
     */
    void onFail();
}
