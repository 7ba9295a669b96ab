/*
 * Single shared instance that passes WeChat mini-program launch responses to UnifyPayPlugin and
 * relays unified-pay results to one registered listener. handleIntent remembers the last intent it
 * saw by reference, so the same intent arriving twice is processed once. It acts only on intents
 * that carry the WeChat token extra and the mini-program command type, rebuilding a response from
 * the extras. onUnifyPayResult drops results while no listener is set.
 */
package com.velrotor.uppay;

import android.app.Activity;
import android.content.Intent;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class UPPayManager {
    private static UPPayManager instance;
    private UnifyPayListener mUnifyPayListener = null;
    /**
     * Compared by reference, not with equals, so only the identical Intent object is skipped.
     */
    private Intent mHandledIntent = null;

    private UPPayManager() {

    }

    public static UPPayManager getInstance() {
        // The outer check avoids locking after creation. The inner one repeats it under the lock
        // so two threads racing here create only one instance.
        if (instance == null) {
            synchronized (UPPayManager.class) {
                if (instance == null)
                    instance = new UPPayManager();
            }
        }
        return instance;
    }

    public void onUnifyPayResult(String resultCode, String resultInfo) {
        if (mUnifyPayListener != null) {
            mUnifyPayListener.onResult(resultCode, resultInfo);
        }
    }

    public void handleIntent(Activity activity) {
        // The entry Activity is seen on create and again on resume with the same intent, which is
        // handled once.
        if (activity != null && activity.getIntent() != null && activity.getIntent() != mHandledIntent) {
            Intent intent = activity.getIntent();
            // Recorded before the token test, so an intent without the WeChat token is also marked
            // as seen.
            mHandledIntent = intent;
            if ("com.tencent.mm.openapi.token".equals(intent.getStringExtra("wx_token_key"))) {
                // A missing type extra reads as 0.
                int type = intent.getIntExtra("_wxapi_command_type", 0);
                // response of a launched WeChat mini program
                if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                    WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp(intent.getExtras());
                    UnifyPayPlugin.getInstance(activity).getWXListener().onResponse(activity, resp);
                }
            }
        }
    }

    public void setUnifyPayListener(UnifyPayListener mUnifyPayListener) {
        // Only one listener is kept: a later call replaces the earlier one, and null stops results
        // from being relayed.
        this.mUnifyPayListener = mUnifyPayListener;
    }
}
