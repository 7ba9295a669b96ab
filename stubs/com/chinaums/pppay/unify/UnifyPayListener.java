/* Stand-in for the UnionPay UnifyPay SDK (billing; not served here): only the members the plug-in calls. */
package com.chinaums.pppay.unify;

/** Receives a payment's result code and text. */
public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
