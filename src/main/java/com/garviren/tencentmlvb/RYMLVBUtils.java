/*
 * Queries an authorization service over HTTP. checkAuth checks the caller's keys and stores the
 * app id the service returns; the other three methods send that id as "info" to fetch a push
 * address, a play address or a user signature. checkAuth must therefore be called first, or those
 * later requests carry an empty id. Each request blocks the calling thread through OkHttp's
 * execute, and any failure is printed and turned into false or "".
 */
package com.garviren.tencentmlvb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RYMLVBUtils {
    public static RYMLVBUtils instance = null;

    /**
     * Base address to which every request path passed in is appended.
     */
    private String authUrl = "https://auth.example"; // 鉴权地址

    /**
     * Empty until a checkAuth response is parsed; it is then replaced by that response's "appid",
     * whatever the status was.
     */
    private String appId = "";

    public static RYMLVBUtils getInstance() {
        if (instance == null) {
            instance = new RYMLVBUtils();
        }
        return instance;
    }

    /**
     * Returns false without sending a request unless auth holds packageName and at least one of
     * pushKey, pullKey, appId or sdkAppId.
     */
    public Boolean checkAuth(String url, JSONObject auth) {
        if (!auth.containsKey("pushKey") && !auth.containsKey("pullKey") && !auth.containsKey("appId") && !auth.containsKey("sdkAppId")) {
            return false;
        }
        if (!auth.containsKey("packageName")) {
            return false;
        }

        String packageName = auth.getString("packageName");
        String module = auth.getString("module");

        String requestUrl = authUrl + url;

        // Each key that is present appends its own query. For example, url "/check" with pushKey
        // "k", packageName "p" and module "m" gives authUrl +
        // "/check?pushKey=k&packageName=p&module=m".
        if (auth.containsKey("pushKey")) {
            String pushKey = auth.getString("pushKey");
            requestUrl += ("?pushKey=" + pushKey + "&packageName=" + packageName + "&module=" + module);
        }
        if (auth.containsKey("pullKey")) {
            String pullKey = auth.getString("pullKey");
            requestUrl += ("?pullKey=" + pullKey + "&packageName=" + packageName + "&module=" + module);
        }
        if (auth.containsKey("appId")) {
            String appId = auth.getString("appId");
            requestUrl += ("?appId=" + appId + "&packageName=" + packageName + "&module=" + module);
        }
        if (auth.containsKey("sdkAppId")) {
            Integer sdkAppId = auth.getIntValue("sdkAppId");
            requestUrl += ("?sdkAppId=" + sdkAppId + "&packageName=" + packageName + "&module=" + module);
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        try {
            // The response JSON's "status" becomes the result. Network, parse and missing-body
            // errors all land in the catch block and give false.
            Response response = client.newCall(request).execute();
            String result = response.body().string();

            JSONObject object = JSON.parseObject(result);
            Boolean status = object.getBoolean("status");
            this.appId = object.getString("appid");

            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Always sends the stored appId as info and adds streamName and time only when param holds
     * them. Returns the response's "url", or "" on any error.
     */
    public String getPushUrlWithParam(String url, JSONObject param) {
        String requestUrl = authUrl + url + "?info=" + appId;

        if (param.containsKey("streamName")) {
            String streamName = param.getString("streamName");
            requestUrl += ("&streamName=" + streamName);
        }

        if (param.containsKey("time")) {
            Integer time = param.getIntValue("time");
            requestUrl += ("&time=" + time);
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();

            JSONObject object = JSON.parseObject(result);
            return object.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Builds the same query as getPushUrlWithParam, but against the given play path, and returns
     * the response's "url" or "" on error.
     */
    public String getPlayUrlWithParam(String url, JSONObject param) {
        String requestUrl = authUrl + url + "?info=" + appId;

        if (param.containsKey("streamName")) {
            String streamName = param.getString("streamName");
            requestUrl += ("&streamName=" + streamName);
        }

        if (param.containsKey("time")) {
            Integer time = param.getIntValue("time");
            requestUrl += ("&time=" + time);
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();

            JSONObject object = JSON.parseObject(result);
            return object.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sends the stored appId and the userId, and returns the response's "userSig", or "" when the
     * request or parsing fails.
     */
    public String getUserSig(String url, String userId) {
        String requestUrl = authUrl + url + "?info=" + appId + "&userId=" + userId;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();

            JSONObject object = JSON.parseObject(result);
            return object.getString("userSig");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
