/*
 * Wraps each server call in one pattern. Parameters go into a map with an i field naming the
 * operation and a ti millisecond timestamp. The map is serialized to JSON with MethodUtils,
 * Base64-encoded with MyBase64Utils and appended as a GET query to a host from
 * BaseConstant.getBaseUrl. Replies from that server pass through decode, are parsed as JSON and
 * count as successful only when code equals 1, and the outcome reaches the caller through its
 * interface. chenkVip differs: it queries a separate payment host with a plain mobile parameter
 * and reads an unencoded JSON reply.
 */
package com.dorrivik.http;

import com.dorrivik.irface.ChenkVipInterface;
import com.dorrivik.irface.LoginInterface;
import com.dorrivik.irface.OnConfigInterface;
import com.dorrivik.irface.VerificationCodeInterface;
import com.dorrivik.utlis.MethodUtils;
import com.dorrivik.utlis.MyBase64Utils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtlis {

    /**
     * Sends phone p and code c with operation check. The listener gets onSuccess with the whole
     * parsed reply when code is 1, and onFail in every other case: transport error, a missing or
     * other code, an unreadable reply, or a failure while building the request.
     */
    public static void Login(String p, String c, LoginInterface loginInterface) {

        try {
            Map<String, Object> prams = new HashMap<>();
            prams.put("p", p);
            prams.put("c", c);
            prams.put("i", "check");
            prams.put("ti", System.currentTimeMillis());

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] jsonBytes = MethodUtils.toJsonStr(prams).getBytes();
            String pt = MyBase64Utils.encode(jsonBytes);

            // Each request picks its host anew, so two calls may reach different servers.
            String url = BaseConstant.getBaseUrl() + pt;

            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {

                        // Network and HTTP-level errors log the request and the exception, then
                        // report failure.
                        @Override
                        public void onError(Request request, Exception e) {
                            MethodUtils.e("request:" + request);
                            MethodUtils.e("Exception:" + e);
                            loginInterface.onFail();
                        }

                        @Override
                        public void onResponse(String response) {

                            try {

                                String decode  = decode(response);

                                JSONObject jsonObject = new JSONObject(decode);

                                // A missing code and any code other than 1 both fail; has is
                                // checked because optInt alone would read a missing key as 0.
                                if (jsonObject.has("code")) {

                                    if (jsonObject.optInt("code") == 1) {

                                        loginInterface.onSuccess(jsonObject);
                                    } else {

                                        loginInterface.onFail();
                                    }
                                } else {

                                    loginInterface.onFail();
                                }
                            } catch (Exception e) {


                                // Also catches the empty string decode returns when URL decoding
                                // fails, because new JSONObject rejects it just like malformed
                                // JSON.
                                e.printStackTrace();
                                loginInterface.onFail();
                            }

                        }


                    });
        } catch (Exception e) {
            // Catches failures while building the payload or URL, such as in serialization or
            // encoding, and reports them as a failed login.
            MethodUtils.e("catch:" + e);
            loginInterface.onFail();
        }
    }

    /**
     * Asks the server with operation sms to send a code to phone p; the listener's onSuccess is
     * called only when the reply decodes and carries code 1.
     */
    public static void getVerificationCode (String p, VerificationCodeInterface verificationCodeInterface) {

        try {
            Map<String, Object> prams = new HashMap<>();
            prams.put("p", p);
            prams.put("i", "sms");
            prams.put("ti", System.currentTimeMillis());

            byte[] jsonBytes = MethodUtils.toJsonStr(prams).getBytes();
            String pt = MyBase64Utils.encode(jsonBytes);

            String url = BaseConstant.getBaseUrl() + pt;

            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Request request, Exception e) {


                        }

                        @Override
                        public void onResponse(String response) {

                            try {

                                String decode  = decode(response);
                                MethodUtils.e("ret:" + decode);
                                JSONObject jsonObject = new JSONObject(decode);

                                if (jsonObject.has("code")) {

                                    if (jsonObject.optInt("code") == 1) {

                                        verificationCodeInterface.onSuccess();

                                    }
                                }
                            } catch (Exception e) {


                                e.printStackTrace();
                            }

                        }


                    });
        } catch (Exception e) {
        }
    }

    /**
     * Fetches settings with operation set and no user fields; onSuccess gets the parsed reply when
     * code is 1, while errors and other codes are only logged or printed.
     */
    public static void getConfig (OnConfigInterface onConfigInterface) {

        try {
            Map<String, Object> prams = new HashMap<>();
            prams.put("i", "set");
            prams.put("ti", System.currentTimeMillis());

            byte[] jsonBytes = MethodUtils.toJsonStr(prams).getBytes();
            String pt = MyBase64Utils.encode(jsonBytes);

            String url = BaseConstant.getBaseUrl() + pt;

            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Request request, Exception e) {

                            MethodUtils.e("Exception:" + e);
                        }

                        @Override
                        public void onResponse(String response) {

                            try {

                                String decode  = decode(response);
                                JSONObject jsonObject = new JSONObject(decode);

                                if (jsonObject.has("code")) {

                                    if (jsonObject.optInt("code") == 1) {

                                        onConfigInterface.onSuccess(jsonObject);
                                    }
                                }
                            } catch (Exception e) {


                                e.printStackTrace();
                            }

                        }


                    });
        } catch (Exception e) {
            MethodUtils.e("catch:" + e);
        }
    }

    /**
     * Uploads text m for phone p with operation up, adding tk only when it is non-empty so the key
     * is otherwise left out; there is no callback, so results show only in logs.
     */
    public static void submitComments (String m, String p, String tk) {

        try {
            Map<String, Object> prams = new HashMap<>();
            prams.put("p", p);
            if(MethodUtils.isNotEmpty(tk)){

                prams.put("tk", tk);
            }
            prams.put("i", "up");
            // m is URL-encoded before it goes into the JSON, the same layering decode undoes on
            // replies; URLEncoder also turns spaces into plus signs.
            prams.put("m", URLEncoder.encode(m,"utf8"));
            prams.put("ti", System.currentTimeMillis());

            byte[] jsonBytes = MethodUtils.toJsonStr(prams).getBytes();
            String pt = MyBase64Utils.encode(jsonBytes);

            String url = BaseConstant.getBaseUrl() + pt;

            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Request request, Exception e) {

                            MethodUtils.e("request:" + request);
                            MethodUtils.e("Exception:" + e);
                        }

                        @Override
                        public void onResponse(String response) {

                            try {


                                String decode  = decode(response);
                            } catch (Exception e) {


                                e.printStackTrace();
                            }

                        }


                    });
        } catch (Exception e) {
            MethodUtils.e("catch:" + e);
        }
    }

    /**
     * Reverses the reply encoding in two steps: a Base64 decode with MyBase64Utils, then a URL
     * decode as UTF-8. If URL decoding throws, the stack trace is printed and an empty string is
     * returned, which the callers' JSON parsing then rejects. For example, Base64 text that
     * decodes to %7B%22code%22%3A1%7D yields {"code":1}.
     */
    public static String decode(String elements) {

        // 使用Base64解码源密文
        String toBeDecrypted = MyBase64Utils.decode(elements);
        // 使用URL解码，获得源字符串
        String decrypted = "";
        try {
            decrypted = URLDecoder.decode(
                    toBeDecrypted, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 返回解码得到的源字符串
        return decrypted;
    }

    /**
     * Checks VIP state for a mobile number on the payment host, sending mobile as a plain query
     * parameter and reading the reply as JSON without decode. A state of 1 calls onSuccess. Any
     * other state, an error or an unparseable reply calls onFail, and a reply without state calls
     * neither.
     */
    public static void chenkVip(String mobile, ChenkVipInterface chenkVipInterface) {

        try {
            OkHttpUtils
                    .get()
                    .url("http://priv.pay-host.example:9102/snsPay/ts_user_state?")
                    .addParams("mobile", mobile)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Request request, Exception e) {
                            MethodUtils.e("Exception:" + e);
                            chenkVipInterface.onFail();
                        }

                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                MethodUtils.e("object:" + jsonObject);
                                if(jsonObject.has("state")){
                                    if(jsonObject.optInt("state") == 1){

                                        chenkVipInterface.onSuccess();
                                    }else{
                                        chenkVipInterface.onFail();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                chenkVipInterface.onFail();
                            }

                        }


                    });
        } catch (Exception e) {
            MethodUtils.e("catch:" + e);
            chenkVipInterface.onFail();
        }
    }
}
