package com.velrotor.uppay.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Activation check: asks the activation service whether this app's package may use the plug-in.
 * The request runs off the main thread; the answer is delivered on the main thread.
 */
public class CheckUtil {
    public static boolean enable = false;

    private static CheckUtil instance = null;

    private String authUrl = "https://auth.example"; // 激活校验地址

    public static CheckUtil getInstance() {
        if (instance == null) {
            synchronized (CheckUtil.class) {
                if (instance == null)
                    instance = new CheckUtil();
            }
        }
        return instance;
    }

    public interface OnResultListener {
        void onResult(boolean enable, String msg);
    }

    /**
     * With package name "p" the request is authUrl + "/app/uppay/auth?packageName=p&module=uppay"; the
     * reply's "status" and "msg" are answered. Network errors and replies that cannot be read as JSON
     * answer false with the error's message.
     */
    public void check(Context context, final OnResultListener listener) {
        String requestUrl = authUrl + "/app/uppay/auth?packageName=" + context.getPackageName() + "&module=uppay";

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(listener, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject object = JSON.parseObject(response.body().string());
                    answer(listener, object.getBooleanValue("status"), object.getString("msg"));
                } catch (Exception e) {
                    answer(listener, false, e.toString());
                }
            }
        });
    }

    private void answer(final OnResultListener listener, final boolean enable, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(enable, msg);
                }
            }
        });
    }
}
