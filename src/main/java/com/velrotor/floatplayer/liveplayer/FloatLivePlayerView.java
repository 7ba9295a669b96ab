/*
 * Hosts a TXLivePlayerView inside a page and passes its play events to one JS callback as objects
 * with type and data. On creation it adopts the player view held by FloatWindowManager when that
 * is a TXLivePlayerView, moving the same view from the float window into the page. Any other float
 * player is closed and a new live view is made. openFloatPlayer hands the view to
 * FloatWindowManager and, on success, drops this view's reference, so later calls here do nothing.
 */
package com.velrotor.floatplayer.liveplayer;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.velrotor.floatplayer.liveplayer.live.TXLivePlayerView;
import com.velrotor.floatplayer.window.FloatWindowManager;
import com.velrotor.floatplayer.window.FloatWindowPlayerView;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class FloatLivePlayerView extends FrameLayout implements ITXLivePlayListener {
    private TXLivePlayerView mPlayerView = null;
    private UniJSCallback mPlayerCallback = null;

    public FloatLivePlayerView(Context context) {
        this(context, null);
    }

    public FloatLivePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLivePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createPlayerView();
    }

    /**
     * Runs only while no view is held: after construction it takes effect again only after
     * removePlayerView or a successful openFloatPlayer.
     */
    public void createPlayerView() {
        if (mPlayerView == null) {
            FloatWindowPlayerView windowPlayerView = FloatWindowManager.getInstance().getPlayerView();
            if(windowPlayerView != null) {
                if(windowPlayerView instanceof TXLivePlayerView) {
                    mPlayerView = (TXLivePlayerView)windowPlayerView;
                    // The view must leave its current parent first, because Android's addView
                    // throws for a child that already has one.
                    ViewGroup parent = (ViewGroup)mPlayerView.getParent();
                    parent.removeView(mPlayerView);
                    mPlayerView.setClipToOutline(false);
                    addView(mPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    FloatWindowManager.getInstance().closeFloatPlayer(false);
                }
                else {
                    mPlayerView = new TXLivePlayerView(getContext());
                    addView(mPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    FloatWindowManager.getInstance().closeFloatPlayer(true);
                }
            } else {
                mPlayerView = new TXLivePlayerView(getContext());
                addView(mPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            // Set in every branch, so this view gets play events from whichever player view it now
            // holds.
            mPlayerView.setLivePlayListener(this);
        }
    }

    public void removePlayerView() {
        if(mPlayerView != null) {
            mPlayerView.setLivePlayListener(null);
            // A view still held by FloatWindowManager is only detached here, not destroyed,
            // leaving its player to the manager.
            if(FloatWindowManager.getInstance().getPlayerView() != mPlayerView) {
                mPlayerView.destroyPlayer();
            }
            removeView(mPlayerView);
            mPlayerView = null;
        }
    }

    public TXLivePlayer getLivePlayer() {
        if(mPlayerView != null) {
            return mPlayerView.getLivePlayer();
        }
        return null;
    }

    public void startPlay(String playUrl, int type) {
        if(mPlayerView != null) {
            mPlayerView.startPlay(playUrl, type);
        }
    }

    public void openFloatPlayer(JSONObject extInfo, UniJSCallback openFPCallback) {
        // On success the manager owns the view: the listener is dropped so events stop reaching
        // this page's callback, and the reference is cleared so removePlayerView cannot destroy
        // it.
        if(FloatWindowManager.getInstance().openFloatPlayer(mPlayerView, extInfo, openFPCallback)) {
            if(mPlayerView != null) {
                mPlayerView.setLivePlayListener(null);
                mPlayerView = null;
            }
        }
    }

    /**
     * Events are dropped when no callback is set; nothing is queued.
     */
    public void onPlayerCallback(String type, Object data) {
        if(mPlayerCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", type);
            ret.put("data", data);
            mPlayerCallback.invokeAndKeepAlive(ret);
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if(event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            onPlayerCallback("onPlayBegin", null);
        } else if(event == TXLiveConstants.PLAY_EVT_PLAY_END || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            onPlayerCallback("onPlayEnd", event);
        } else if(event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
            onPlayerCallback("onPlayLoadingEnd", null);
        } else if(event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            onPlayerCallback("onPlayLoading", null);
        } else if(event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            onPlayerCallback("onPlayProgress", null);
        } else {
            onPlayerCallback("onPlayEvent", event);
        }
    }

    /**
     * Network status, including video size, is not used by this view.
     */
    @Override
    public void onNetStatus(Bundle status) {

    }

    public void setPlayerCallback(UniJSCallback playerCallback) {
        this.mPlayerCallback = playerCallback;
    }
}
