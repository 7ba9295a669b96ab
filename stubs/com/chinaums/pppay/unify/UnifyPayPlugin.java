/* Stand-in for the UnionPay UnifyPay SDK (billing; not served here): only the members the plug-in calls. */
package com.chinaums.pppay.unify;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

/** The SDK's entry. It takes no payment, so whatever response comes back, the order stays unpaid. */
public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;
    private final WXListener wxListener = new WXListener();

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public WXListener getWXListener() {
        return wxListener;
    }

    /** Takes WeChat's response from the payment mini program; prints what it received and its answer. */
    public static class WXListener {
        public void onResponse(Context context, BaseResp resp) {
            JSONObject received = new JSONObject(true);
            received.put("type", resp.getType());
            received.put("errCode", resp.errCode);
            if (resp instanceof WXLaunchMiniProgram.Resp) {
                received.put("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
            }
            received.put("paid", false);
            System.out.println("sdk UnifyPay.onResponse: " + received.toJSONString());
        }
    }
}
