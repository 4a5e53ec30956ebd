/*
 * Stand-in for okhttputils' StringCallback (see OkHttpUtils): the answer of a request as text.
 */
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class StringCallback {

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
