/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry here serves: only
 * the members that this app calls, handing each GET on to OkHttp 2.x and answering on the main
 * thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private HttpUrl.Builder url;

        public GetBuilder url(String url) {
            this.url = HttpUrl.parse(url).newBuilder();
            return this;
        }

        /**
         * Each parameter goes straight onto the URL that url() parsed, so in this stub addParams
         * must come after url() or it throws a NullPointerException; okhttputils instead keeps the
         * parameters in a map and adds them at build(), in any order.
         */
        public GetBuilder addParams(String key, String value) {
            url.addQueryParameter(key, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Request request, final IOException e) {
                    main.post(() -> callback.onError(request, e));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        onFailure(request, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final String body = response.body().string();
                    main.post(() -> callback.onResponse(body));
                }
            });
        }
    }
}
