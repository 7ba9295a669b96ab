/*
 * Exposes a live-streaming room to uni-app JavaScript as a native view component. Each method
 * marked @UniJSMethod reads a fastjson params object, checks its required keys, calls the
 * MLVBLiveRoom shared instance or its beauty manager, and answers through the passed
 * UniJSCallback. init has to run first, because it sets mLiveRoom, dataModel, mBeautyManager,
 * mRemoteViewList and isAuth, and the other methods dereference these. Video is drawn into
 * TXCloudVideoView children of mContainer, placed by pixel margins. Event streams go to callbacks
 * stored by the set*Listener methods and kept alive across calls. Replies take one of three
 * shapes: {status:true}, {code:110,msg} for bad parameters, or {code,msg} for SDK failures, where
 * 911 is the default code.
 */
package com.garviren.tencentmlvb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentmlvb.liveroom.IMLVBLiveRoomListener;
import com.garviren.tencentmlvb.liveroom.MLVBLiveRoom;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.AnchorInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.AudienceInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.LoginInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.MLVBCommonDef;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.RoomInfo;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance owns one inflated layout, and every video view it creates is a child of
 * mContainer. State lives in instance fields, while the room itself is the process-wide
 * MLVBLiveRoom shared instance, so a second component talks to the same room.
 */
public class RYLiveRoom extends UniComponent {
    /**
     * Root view returned as the component's host view; only used to look up mContainer.
     */
    private View mMainViewLayout;
    /**
     * RelativeLayout parent of the room, local and remote video views; the margins built from each
     * JS rect are measured from its top-left corner.
     */
    private RelativeLayout mContainer;
    /**
     * Set by init from MLVBLiveRoom.sharedInstance and cleared by destroy, so after destroy a new
     * init is needed before any method that calls through it.
     */
    private MLVBLiveRoom mLiveRoom;
    /**
     * Held so removeLiveRoomListener can detach it from mLiveRoom; rebuilt on every
     * setLiveRoomListener call.
     */
    private IMLVBLiveRoomListener mLiveRoomListener;
    /**
     * Obtained from mLiveRoom in init; used for beauty style, filter strength and the beauty,
     * whiteness and ruddy levels, while setFilter goes through mLiveRoom instead.
     */
    private TXBeautyManager mBeautyManager;
    /**
     * Shared instance whose js* methods turn SDK info objects into JSON for JavaScript and whose
     * hy* methods map integer options from JavaScript before they reach the SDK.
     */
    private RYLiveRoomDataModel dataModel;
    /**
     * Remote video views keyed by anchor userId; created empty by each init call and filled by
     * startRemoteView.
     */
    private Map<String,TXCloudVideoView> mRemoteViewList;
    /**
     * View showing the room stream after enterRoom; removed from mContainer and nulled by
     * exitRoom.
     */
    private TXCloudVideoView mRoomView;
    /**
     * Camera preview view created by startLocalPreview and removed by stopLocalPreview;
     * updateLocalView needs it to be set.
     */
    private TXCloudVideoView mLocalView;
    /**
     * These five callbacks are kept so native events can be pushed with invokeAndKeepAlive, which
     * leaves the callback usable for later calls. A null field means the matching remove* method
     * ran, and every event handler checks for null first and drops the event.
     */
    private UniJSCallback mLiveRoomListenCallback;
    private UniJSCallback mLinkMicListenCallback;
    private UniJSCallback mRoomPKListenCallback;
    private UniJSCallback mRemotePlayListenCallback;
    private UniJSCallback mBgmListenCallback;
    /**
     * Assigned only in init: true only when isServerAuth is true, sdkAppId is present and the
     * server check returns true. Many view, beauty and BGM methods refuse to run while it is
     * false, and login may fetch a userSig only when it is true.
     */
    private Boolean isAuth; //平台鉴权
    /**
     * Only hands the framework arguments to UniComponent; the views are built later in
     * initComponentHostView.
     */
    public RYLiveRoom(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Called by the framework to build the host view; caching mContainer here lets later methods
     * add video views without another lookup.
     */
    @Override
    protected View initComponentHostView(Context context) {
        mMainViewLayout = View.inflate(getContext(), R.layout.live_room, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    /**
     * Order matters. Permissions are requested first, then isAuth is decided, then dataModel and a
     * fresh remote-view map are set up. Only after the licence check does it fetch the room and
     * beauty manager. A missing licence returns early with a parameter error, so mLiveRoom and
     * mBeautyManager keep whatever they held before.
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject params, UniJSCallback callback) {
        // The boolean result is ignored, and ActivityCompat.requestPermissions only shows the
        // system dialog, so init goes on whether or not the user has granted anything yet.
        checkPermission();
        // Defaults to false when isServerAuth is absent; getBooleanValue also reads a present but
        // non-boolean value as false.
        Boolean authorized = false;
        if(params.containsKey("isServerAuth")){
            authorized = params.getBooleanValue("isServerAuth");
        }
        // The server check runs only when auth is requested and sdkAppId is given. It sends
        // sdkAppId, the app package name and module "mlvb", and uses checkAuth's boolean result
        // directly, so init waits for checkAuth to return. Every other case sets isAuth to false.
        if(authorized && params.containsKey("sdkAppId")){
            String packName = getContext().getPackageName();
            int sdkAppId = params.getIntValue("sdkAppId");
            JSONObject sendData = new JSONObject();
            sendData.put("sdkAppId",sdkAppId);
            sendData.put("packageName",packName);
            sendData.put("module","mlvb");
            isAuth = RYMLVBUtils.getInstance().checkAuth("/app/mlvb/auth",sendData);
        }else{
            isAuth = false;
        }
        // Created before the licence check, so even an init that fails on the licence leaves
        // dataModel set and an empty remote-view map.
        dataModel = RYLiveRoomDataModel.getInstance();
        mRemoteViewList = new HashMap<>();
        if(params.containsKey("licence")) {
            
            // licence must be an object with url and key strings; both go to TXLiveBase through
            // setLicenceUrl.
            JSONObject licenceUrl = params.getJSONObject("licence");
            setLicenceUrl(licenceUrl.getString("url"), licenceUrl.getString("key"));
        }else{
            callbackParam(callback,"licenece参数为必填");
            return;
        }
        // sharedInstance returns the process-wide room; the beauty manager is read from it so both
        // refer to the same pusher.
        mLiveRoom = MLVBLiveRoom.sharedInstance(getContext());
        mBeautyManager = mLiveRoom.getBeautyManager();
        callbackSucc(callback);
        

    }
    /**
     * Stores the callback and builds one listener that turns each room event into JSON with an
     * eventType field, forwarded by invokeAndKeepAlive. Right after registering, the same callback
     * receives {status:true}, so JavaScript tells the acknowledgement from events by whether
     * eventType is present.
     */
    @UniJSMethod(uiThread = false)
    public void setLiveRoomListener(JSONObject params,UniJSCallback callback){
        mLiveRoomListenCallback = callback;
        mLiveRoomListener = new IMLVBLiveRoomListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onError");
                retData.put("errCode",errCode);
                retData.put("errMsg",errMsg);
                // The Bundle is put into the JSON as is, unlike the per-key copy in
                // startRemoteView's onEvent.
                retData.put("extraInfo",extraInfo);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);

            }

            @Override
            public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onWarning");
                retData.put("warningCode",warningCode);
                retData.put("warningMsg",warningMsg);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onDebugLog(String log) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onDebugLog");
                retData.put("log",log);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onRoomDestroy(String roomID) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onRoomDestroy");
                retData.put("roomId",roomID);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onAnchorEnter(AnchorInfo anchorInfo) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                // The anchor, audience and PK handlers below all pass their SDK info object
                // through dataModel so JavaScript gets plain JSON fields.
                JSONObject anchor = dataModel.jsAnchorInfo(anchorInfo);
                JSONObject retData = new JSONObject();
                retData.put("eventType","onAnchorEnter");
                retData.put("anchorInfo",anchor);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onAnchorExit(AnchorInfo anchorInfo) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject anchor = dataModel.jsAnchorInfo(anchorInfo);
                JSONObject retData = new JSONObject();
                retData.put("eventType","onAnchorExit");
                retData.put("anchorInfo",anchor);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onAudienceEnter(AudienceInfo audienceInfo) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject audience = dataModel.jsAudienceInfo(audienceInfo);
                JSONObject retData = new JSONObject();
                retData.put("eventType","onAudienceEnter");
                retData.put("audienceInfo",audience);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onAudienceExit(AudienceInfo audienceInfo) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject audience = dataModel.jsAudienceInfo(audienceInfo);
                JSONObject retData = new JSONObject();
                retData.put("eventType","onAudienceExit");
                retData.put("audienceInfo",audience);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject anchor = dataModel.jsAnchorInfo(anchorInfo);
                JSONObject retData = new JSONObject();
                retData.put("eventType","onRequestJoinAnchor");
                retData.put("anchorInfo",anchor);
                retData.put("reason",reason);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);

            }

            @Override
            public void onKickoutJoinAnchor() {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onKickoutJoinAnchor");
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);


            }

            @Override
            public void onRequestRoomPK(AnchorInfo anchorInfo) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject anchor = dataModel.jsAnchorInfo(anchorInfo);
                JSONObject retData = new JSONObject();
                retData.put("eventType","onRequestRoomPK");
                retData.put("anchorInfo",anchor);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);

            }

            @Override
            public void onQuitRoomPK(AnchorInfo anchorInfo) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject anchor = dataModel.jsAnchorInfo(anchorInfo);
                JSONObject retData = new JSONObject();
                retData.put("eventType","onQuitRoomPK");
                retData.put("anchorInfo",anchor);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);

            }

            @Override
            public void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onRecvRoomTextMsg");
                retData.put("roomId",roomID);
                retData.put("userId",userID);
                retData.put("userName",userName);
                retData.put("userAvatar",userAvatar);
                retData.put("message",message);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);

            }

            @Override
            public void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message) {
                if(mLiveRoomListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onRecvRoomCustomMsg");
                retData.put("roomId",roomID);
                retData.put("userId",userID);
                retData.put("userName",userName);
                retData.put("userAvatar",userAvatar);
                retData.put("cmd",cmd);
                retData.put("message",message);
                mLiveRoomListenCallback.invokeAndKeepAlive(retData);

            }
        };
        // setListener replaces any listener set earlier, so calling this method twice leaves only
        // the newest callback receiving events.
        mLiveRoom.setListener(mLiveRoomListener);
        JSONObject status = new JSONObject();
        status.put("status",true);
        mLiveRoomListenCallback.invokeAndKeepAlive(status);
    }
    /**
     * Clears the stored callback and detaches the listener from mLiveRoom, so room events stop
     * reaching JavaScript. The reply goes to this call's own callback, not to the listener
     * callback.
     */
    @UniJSMethod(uiThread = false)
    public void removeLiveRoomListener(JSONObject params, UniJSCallback callback){
        if(mLiveRoomListenCallback != null){
            mLiveRoomListenCallback = null;
        }
        mLiveRoom.setListener(null);
        mLiveRoomListener = null;
        callbackSucc(callback);
    }
    /**
     * Releases the shared room and drops the reference. Views in mContainer and entries in
     * mRemoteViewList are not touched here.
     */
    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject params,UniJSCallback callback){
        MLVBLiveRoom.destroySharedInstance();
        mLiveRoom = null;
        callbackSucc(callback);
    }
    /**
     * sdkAppId, userId, userName and avatarUrl are all required. userSig comes from params when
     * given. Otherwise it is fetched from the server, but only when isAuth is true; without it the
     * call ends with a parameter error. The final answer comes from the SDK's LoginCallback.
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject params, UniJSCallback callback) {
        if(params.containsKey("sdkAppId") && params.containsKey("userId") && params.containsKey("userName") && params.containsKey("avatarUrl")){
            int sdkAppID = params.getIntValue("sdkAppId");
            String userID = params.getString("userId");
            String userName = params.getString("userName");
            String avatarUrl = params.getString("avatarUrl");
            String userSig = null;
            if(params.containsKey("userSig")){
                userSig = params.getString("userSig");
            }else{
                if(!this.isAuth){
                    callbackParam(callback,"userSig参数为必填");
                    return;
                }
                // Default server path for the signature; an authPath parameter overrides it, and
                // the userId is sent so the signature matches this user.
                String authPath = "/app/mlvb/getusersig";
                if(params.containsKey("authPath")){
                    authPath = params.getString("authPath");
                }
                userSig = RYMLVBUtils.getInstance().getUserSig(authPath,userID);
            }
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.sdkAppID = sdkAppID;
            loginInfo.userID = userID;
            loginInfo.userName = userName;
            loginInfo.userSig = userSig;
            loginInfo.userAvatar = avatarUrl;
            // The reply is sent from the SDK callback, so JavaScript hears back only after login
            // succeeds or fails.
            mLiveRoom.login(loginInfo, new IMLVBLiveRoomListener.LoginCallback() {
                @Override
                public void onError(int errCode, String errMsg) {
                    callbackFail(callback,errCode,errMsg);
                }

                @Override
                public void onSuccess() {
                    callbackSucc(callback);
                }
            });
        }else{
            callbackParam(callback,"sdkAppId、userId、userName、userName和avatarUrl参数为必填");
        }

    }
    /**
     * Answers success straight after calling logout, without waiting for any result from the SDK.
     */
    @UniJSMethod(uiThread = false)
    public void logout(JSONObject params,UniJSCallback callback){
        mLiveRoom.logout();
        callbackSucc(callback);
    }
    /**
     * At least one of userName and avatarUrl must be present; the missing one is passed to
     * setSelfProfile as null.
     */
    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("userName") && !params.containsKey("avatarUrl")){
            callbackParam(callback, "userName和avatarUrl");
            return;
        }
        String userName = null;
        String avatarUrl = null;
        if(params.containsKey("userName")){
            userName = params.getString("userName");
        }
        if(params.containsKey("avatarUrl")){
            avatarUrl = params.getString("avatarUrl");
        }
        mLiveRoom.setSelfProfile(userName,avatarUrl);
        callbackSucc(callback);
    }
    /**
     * index and count are both required and passed through unchanged. On success the rooms are
     * converted by dataModel and sent as {status:true, roomInfoList}.
     */
    @UniJSMethod(uiThread = false)
    public void getRoomList(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("index") || !params.containsKey("count")){
            callbackParam(callback,"index和count参数为必填");
            return;
        }
        int index = params.getIntValue("index");
        int count = params.getIntValue("count");
        mLiveRoom.getRoomList(index, count, new IMLVBLiveRoomListener.GetRoomListCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess(ArrayList<RoomInfo> roomInfos) {
                JSONArray jsRoomInfoList = dataModel.jsRoomInfoList(roomInfos);
                JSONObject retData = new JSONObject();
                retData.put("status",true);
                retData.put("roomInfoList",jsRoomInfoList);
                callback.invoke(retData);
            }
        });
    }
    /**
     * Takes no parameters; the audience of the current room comes back as {status:true,
     * audienceInfoList}.
     */
    @UniJSMethod(uiThread = false)
    public void getAudienceList(JSONObject params,UniJSCallback callback){
        mLiveRoom.getAudienceList(new IMLVBLiveRoomListener.GetAudienceListCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess(ArrayList<AudienceInfo> audienceInfos) {
                JSONArray jsAudienceInfoList = dataModel.jsAudienceInfoList(audienceInfos);
                JSONObject retObj = new JSONObject();
                retObj.put("status",true);
                retObj.put("audienceInfoList",jsAudienceInfoList);
                callback.invoke(retObj);
            }
        });

    }
    /**
     * roomId and roomInfo are optional and default to empty strings. The screen is kept on by a
     * window flag on the host Activity, so the context must be an Activity. This runs on the UI
     * thread because it changes window flags, and only exitRoom clears the flag.
     */
    @UniJSMethod(uiThread = true)
    public void createRoom(JSONObject params,UniJSCallback callback){
        String roomId = "";
        String roomInfo = "";
        if(params.containsKey("roomId"))
            roomId = params.getString("roomId");
        if(params.containsKey("roomInfo"))
            roomInfo = params.getString("roomInfo");
        ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mLiveRoom.createRoom(roomId,roomInfo,new IMLVBLiveRoomListener.CreateRoomCallback(){
            public void onError(int errCode,String errMsg){
                callbackFail(callback,errCode,errMsg);
            }
            public void onSuccess(String roomID){
                callbackSucc(callback);
            }
        });
    }
    /**
     * Needs roomId and rect. A new TXCloudVideoView is added to mContainer and handed to the SDK
     * to render the room stream. Each call adds a new view, and mRoomView keeps only the newest.
     */
    @UniJSMethod(uiThread = true)
    public void enterRoom(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("roomId") || !params.containsKey("rect")){
            callbackParam(callback,"roomId和rect参数为必填");
            return;
        }
        String roomId = params.getString("roomId");
        JSONObject rect = params.getJSONObject("rect");
        // Example: rect {x:10, y:20, w:160, h:90} on a 320 dpi screen gives factor 2, so the
        // margins are 20 and 40 px and the view is 320 by 180 px.
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int w = dipToPix(rect.getIntValue("w"));
        int h = dipToPix(rect.getIntValue("h"));
        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(w,h);
        // Only the left and top margins are set. x and y are therefore offsets from the
        // container's top-left corner, and w and h give the fixed size. All four values pass
        // through dipToPix first.
        ps.setMargins(x,y,0,0);
        mRoomView = new TXCloudVideoView(getContext());
        mContainer.addView(mRoomView,ps);
        ((Activity)getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLiveRoom.enterRoom(roomId, mRoomView, new IMLVBLiveRoomListener.EnterRoomCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * Needs isAuth and a view from enterRoom. A rect, when present, replaces the layout params
     * entirely using the same margin scheme as enterRoom. isFront changes only z-order, not size.
     */
    @UniJSMethod(uiThread = true)
    public void updateRoomView(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(params.containsKey("rect")){
            JSONObject rect = params.getJSONObject("rect");
            int x = dipToPix(rect.getIntValue("x"));
            int y = dipToPix(rect.getIntValue("y"));
            int w = dipToPix(rect.getIntValue("w"));
            int h = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(w,h);
            ps.setMargins(x,y,0,0);
            mRoomView.setLayoutParams(ps);
        }
        Boolean isFront = false;
        if(params.containsKey("isFront")){
            isFront = params.getBooleanValue("isFront");
        }
        // 设置视频view为主屏
        if(isFront){
            // bringToFront moves the view to the end of mContainer's child list so it draws above
            // its siblings; requestLayout and invalidate make the container lay out and redraw
            // with the new order.
            mRoomView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);

    }
    /**
     * Clears the keep-screen-on flag set by createRoom and enterRoom, and removes the room view
     * before asking the SDK to leave. The JS reply waits for the SDK's exit callback.
     */
    @UniJSMethod(uiThread = true)
    public void exitRoom(JSONObject params,UniJSCallback callback){
        ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mRoomView != null){
            mContainer.removeView(mRoomView);
            mRoomView = null;
        }
        mLiveRoom.exitRoom(new IMLVBLiveRoomListener.ExitRoomCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * op and key are required; op is mapped through dataModel.hyCustomFieldOp. isString picks the
     * String or int overload, and a missing isString reads as false, which picks the int path. In
     * the String branch a missing value is reported through callbackFail (code 911); in the int
     * branch it goes through callbackParam (code 110).
     */
    @UniJSMethod(uiThread = false)
    public void setCustomInfo(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("op") || !params.containsKey("key")){
            callbackParam(callback,"op和key参数为必填");
            return;
        }
        int systemOp = params.getIntValue("op");
        MLVBCommonDef.CustomFieldOp op = dataModel.hyCustomFieldOp(systemOp);
        String key = params.getString("key");
        Boolean isString = params.getBooleanValue("isString");
        if(isString){
            if(!params.containsKey("value")){
                callbackFail(callback,"value参数为必填");
                return;
            }
            String value = params.getString("value");
            mLiveRoom.setCustomInfo(op, key, value, new IMLVBLiveRoomListener.SetCustomInfoCallback() {
                @Override
                public void onError(int errCode, String errMsg) {
                    callbackFail(callback,errCode,errMsg);
                }

                @Override
                public void onSuccess() {
                    callbackSucc(callback);
                }
            });
        }else{
            if(!params.containsKey("value")){
                callbackParam(callback,"value参数为必填");
                return;
            }
            // getIntValue converts the value to an int, so a value like 3.7 or "5" arrives in that
            // numeric form.
            int value = params.getIntValue("value");
            mLiveRoom.setCustomInfo(op, key, value, new IMLVBLiveRoomListener.SetCustomInfoCallback() {
                @Override
                public void onError(int errCode, String errMsg) {
                    callbackFail(callback,errCode,errMsg);
                }

                @Override
                public void onSuccess() {
                    callbackSucc(callback);
                }
            });
        }
    }
    /**
     * The SDK map is copied entry by entry into a JSONObject, and the reply is {status:true,
     * customInfo}.
     */
    @UniJSMethod(uiThread = false)
    public void getCustomInfo(JSONObject params,UniJSCallback callback){
        mLiveRoom.getCustomInfo(new IMLVBLiveRoomListener.GetCustomInfoCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onGetCustomInfo(Map<String, Object> customInfo) {
                JSONObject customObj = new JSONObject();
                for(Map.Entry<String,Object> entry: customInfo.entrySet()){
                    customObj.put(entry.getKey(),entry.getValue());
                }
                JSONObject retData = new JSONObject();
                retData.put("status",true);
                retData.put("customInfo",customObj);
                callback.invoke(retData);
            }
        });
    }
    /**
     * Only stores the callback and acknowledges with {status:true}; link-mic events are produced
     * by the callback passed in requestJoinAnchor.
     */
    @UniJSMethod(uiThread = false)
    public void setLinkMicListener(JSONObject params,UniJSCallback callback){
        mLinkMicListenCallback = callback;
        JSONObject retObj = new JSONObject();
        retObj.put("status",true);
        mLinkMicListenCallback.invokeAndKeepAlive(retObj);
    }
    @UniJSMethod(uiThread = false)
    public void removeLinkMicListener(JSONObject params,UniJSCallback callback){
        if(mLinkMicListenCallback != null){
            mLinkMicListenCallback = null;
        }
        callbackSucc(callback);
    }
    /**
     * Answers success as soon as the request is sent. The anchor's accept, reject, timeout or
     * error arrives later on mLinkMicListenCallback, so setLinkMicListener must be called first or
     * those events are dropped.
     */
    @UniJSMethod(uiThread = false)
    public void requestJoinAnchor(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("reason")){
            callbackParam(callback,"reason参数为必填");
            return;
        }
        String reason = params.getString("reason");
        mLiveRoom.requestJoinAnchor(reason, new IMLVBLiveRoomListener.RequestJoinAnchorCallback() {

            @Override
            public void onAccept() {
                if(mLinkMicListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onAccept");
                mLinkMicListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onReject(String reason) {
                if(mLinkMicListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onReject");
                retData.put("reason",reason);
                mLinkMicListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onTimeOut() {
                if(mLinkMicListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                // The eventType here is "onTimeout", while requestRoomPK uses "onTimeOut";
                // JavaScript has to match each string exactly.
                retData.put("eventType","onTimeout");
                mLinkMicListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onError(int code, String msg) {
                if(mLinkMicListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onError");
                retData.put("code",code);
                retData.put("msg",msg);
                mLinkMicListenCallback.invokeAndKeepAlive(retData);

            }
        });
        callbackSucc(callback);

    }
    /**
     * userId and reason are required, but isAgree is not: when it is absent it reads as false, so
     * the request is refused.
     */
    @UniJSMethod(uiThread = false)
    public void responseJoinAnchor(JSONObject params,UniJSCallback callback){
        if(params.containsKey("userId") && params.containsKey("reason")){
            String userId = params.getString("userId");
            Boolean isAgree = params.getBooleanValue("isAgree");
            String reason = params.getString("reason");
            mLiveRoom.responseJoinAnchor(userId,isAgree,reason);
            callbackSucc(callback);
        }else{
            callbackParam(callback,"userId、reason参数为必填");
        }
    }
    /**
     * Takes no parameters; the reply follows the SDK's JoinAnchorCallback.
     */
    @UniJSMethod(uiThread = false)
    public void joinAnchor(JSONObject params,UniJSCallback callback){
        mLiveRoom.joinAnchor(new IMLVBLiveRoomListener.JoinAnchorCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * Takes no parameters; the reply follows the SDK's QuitAnchorCallback.
     */
    @UniJSMethod(uiThread = false)
    public void quitJoinAnchor(JSONObject params,UniJSCallback callback){
        mLiveRoom.quitJoinAnchor(new IMLVBLiveRoomListener.QuitAnchorCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * Answers success right after the call; the SDK gives no result callback here.
     */
    @UniJSMethod(uiThread = false)
    public void kickoutJoinAnchor(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("userId")){
            callbackParam(callback,"userId参数为必填");
            return;
        }
        String userId = params.getString("userId");
        mLiveRoom.kickoutJoinAnchor(userId);
        callbackSucc(callback);

    }
    /**
     * Stores the PK callback and acknowledges with {status:true}; PK outcomes come from the
     * callback passed in requestRoomPK.
     */
    @UniJSMethod(uiThread = false)
    public void setRoomPKListener(JSONObject params,UniJSCallback callback){
        mRoomPKListenCallback = callback;
        JSONObject status = new JSONObject();
        status.put("status",true);
        mRoomPKListenCallback.invokeAndKeepAlive(status);

    }
    @UniJSMethod(uiThread = false)
    public void removeRoomPKListener(JSONObject params,UniJSCallback callback){
        if(mRoomPKListenCallback != null){
            mRoomPKListenCallback = null;
        }
        callbackSucc(callback);
    }
    /**
     * Same pattern as requestJoinAnchor. The immediate reply only confirms the request was sent,
     * and an accept event also carries the other anchor's info as JSON.
     */
    @UniJSMethod(uiThread = false)
    public void requestRoomPK(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("userId")){
            callbackParam(callback,"userId参数为必填");
            return;
        }
        String userId = params.getString("userId");

        mLiveRoom.requestRoomPK(userId, new IMLVBLiveRoomListener.RequestRoomPKCallback() {
            @Override
            public void onAccept(AnchorInfo anchorInfo) {
                if(mRoomPKListenCallback == null){
                    return;
                }
                JSONObject anchor = dataModel.jsAnchorInfo(anchorInfo);
                JSONObject retData = new JSONObject();
                retData.put("eventType","onAccept");
                retData.put("anchorInfo",anchor);
                mRoomPKListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onReject(String reason) {
                if(mRoomPKListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onReject");
                retData.put("reason",reason);
                mRoomPKListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onTimeOut() {
                if(mRoomPKListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onTimeOut");
                mRoomPKListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onError(int code, String msg) {
                if(mRoomPKListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onError");
                retData.put("code",code);
                retData.put("msg",msg);
                mRoomPKListenCallback.invokeAndKeepAlive(retData);
            }
        });
        callbackSucc(callback);
    }
    /**
     * anchor, isAgree and reason must all be present. Only userId is read from the anchor object.
     */
    @UniJSMethod(uiThread = false)
    public void responseRoomPK(JSONObject params,UniJSCallback callback){
        if(params.containsKey("anchor") && params.containsKey("isAgree") && params.containsKey("reason")){
            JSONObject anchor = params.getJSONObject("anchor");
            String userId = anchor.getString("userId");
            Boolean isAgree = params.getBooleanValue("isAgree");
            String reason = params.getString("reason");
            mLiveRoom.responseRoomPK(userId,isAgree,reason);
            callbackSucc(callback);
        }else{
            callbackParam(callback,"anchor、isAgree和reason参数为必填");
        }

    }
    /**
     * Rebuilds an AnchorInfo from the JS anchor object, reading userId, userName, userAvatar and
     * accelerateUrl. SDK errors are answered in the {code,msg} shape using the SDK's own code.
     */
    @UniJSMethod(uiThread = false)
    public void quitRoomPK(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("anchor")){
            callbackParam(callback,"anchor参数为必填");
            return;
        }
        JSONObject anchor = params.getJSONObject("anchor");
        String userId = anchor.getString("userId");
        String userName = anchor.getString("userName");
        String userAvatar = anchor.getString("userAvatar");
        String accelerateURL = anchor.getString("accelerateUrl");
        AnchorInfo ai = new AnchorInfo();
        ai.userID = userId;
        ai.userName = userName;
        ai.userAvatar = userAvatar;
        ai.accelerateURL = accelerateURL;
        mLiveRoom.quitRoomPK(ai, new IMLVBLiveRoomListener.QuitRoomPKCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackParam(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * rect is required. isFront is passed as startLocalPreview's first argument, while in
     * updateLocalView the same key raises the view above its siblings. Each call adds a new view
     * to mContainer, and mLocalView keeps only the newest.
     */
    @UniJSMethod(uiThread = true)
    public void startLocalPreview(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("rect")){
            callbackParam(callback,"rect参数为必填");
            return;
        }
        Boolean isFront = params.getBooleanValue("isFront");
        JSONObject rect = params.getJSONObject("rect");
        int x = dipToPix(rect.getIntValue("x"));
        int y = dipToPix(rect.getIntValue("y"));
        int w = dipToPix(rect.getIntValue("w"));
        int h = dipToPix(rect.getIntValue("h"));
        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(w,h);
        ps.setMargins(x,y,0,0);
        mLocalView = new TXCloudVideoView(getContext());
        mContainer.addView(mLocalView,ps);
        mLiveRoom.startLocalPreview(isFront,mLocalView);
        callbackSucc(callback);
    }
    /**
     * Needs isAuth and a preview started by startLocalPreview, because both branches dereference
     * mLocalView. The rect and isFront handling is the same as in updateRoomView.
     */
    @UniJSMethod(uiThread = true)
    public void updateLocalView(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(params.containsKey("rect")){
            JSONObject rect = params.getJSONObject("rect");
            int x = dipToPix(rect.getIntValue("x"));
            int y = dipToPix(rect.getIntValue("y"));
            int w = dipToPix(rect.getIntValue("w"));
            int h = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(w,h);
            ps.setMargins(x,y,0,0);
            mLocalView.setLayoutParams(ps);
        }
            // 设置为主屏
        Boolean isFront = false;
        if(params.containsKey("isFront")){
            isFront = params.getBooleanValue("isFront");
        }
        // 设置视频view为主屏

        if(isFront){
            mLocalView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);

    }
    /**
     * Stops the SDK preview before taking the view out of mContainer, then drops the reference so
     * a later start creates a new view.
     */
    @UniJSMethod(uiThread = true)
    public void stopLocalPreview(JSONObject params,UniJSCallback callback){
        mLiveRoom.stopLocalPreview();
        mContainer.removeView(mLocalView);
        mLocalView = null;
        callbackSucc(callback);
    }
    /**
     * A single callback serves every remote view, and the play events carry no userId, so
     * JavaScript cannot tell which anchor an event belongs to.
     */
    @UniJSMethod(uiThread = false)
    public void setRemotePlayListener(JSONObject params,UniJSCallback callback){
        mRemotePlayListenCallback = callback;
        JSONObject retData = new JSONObject();
        retData.put("status",true);
        mRemotePlayListenCallback.invokeAndKeepAlive(retData);
    }
    @UniJSMethod(uiThread = false)
    public void removeRemotePlayListener(JSONObject params, UniJSCallback callback){
        if(mRemotePlayListenCallback != null){
            mRemotePlayListenCallback = null;
        }
        callbackSucc(callback);
    }
    /**
     * anchor and rect are required. An AnchorInfo is built from the JS anchor object, a view is
     * placed by rect and recorded under the anchor's userId, and the SDK starts playing into it.
     * The immediate success reply does not wait for onBegin, which arrives later on the remote
     * play listener.
     */
    @UniJSMethod(uiThread = true)
    public void startRemoteView(JSONObject params,UniJSCallback callback){
        if(params.containsKey("anchor") && params.containsKey("rect")){
            JSONObject anchor = params.getJSONObject("anchor");
            String userId = anchor.getString("userId");
            String userName = anchor.getString("userName");
            String accelerateURL = anchor.getString("accelerateUrl");
            String userAvatar = anchor.getString("userAvatar");
            AnchorInfo ai = new AnchorInfo();
            ai.userID = userId;
            ai.userName = userName;
            ai.accelerateURL = accelerateURL;
            ai.userAvatar = userAvatar;
            JSONObject rect = params.getJSONObject("rect");

            int x = dipToPix(rect.getIntValue("x"));
            int y = dipToPix(rect.getIntValue("y"));
            int w = dipToPix(rect.getIntValue("w"));
            int h = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(w,h);
            ps.setMargins(x,y,0,0);
            TXCloudVideoView remoteView = new TXCloudVideoView(getContext());
            // Keyed by userId so that updateRemoteView and stopRemoteView can find the view from
            // the id alone. A second start for the same userId replaces the entry and its view.
            mContainer.removeView(mRemoteViewList.put(userId,remoteView));
            mContainer.addView(remoteView,ps);
            mLiveRoom.startRemoteView(ai,remoteView,new IMLVBLiveRoomListener.PlayCallback(){
                public void onBegin(){
                    if(mRemotePlayListenCallback == null){
                        return;
                    }
                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onBegin");
                    mRemotePlayListenCallback.invokeAndKeepAlive(retData);
                }
                public void onError(int code,String msg){
                    if(mRemotePlayListenCallback == null){
                        return;
                    }
                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onError");
                    retData.put("code",code);
                    retData.put("msg",msg);
                    mRemotePlayListenCallback.invokeAndKeepAlive(retData);
                }
                // Each Bundle entry is copied into bundleObj by key so the event parameters reach
                // JavaScript as an object under "param".
                public void onEvent(int event,Bundle bundle){
                    if(mRemotePlayListenCallback == null){
                        return;
                    }
                    JSONObject bundleObj = new JSONObject();
                    for(String key : bundle.keySet()){
                        bundleObj.put(key,bundle.get(key));
                    }
                    JSONObject retData = new JSONObject();
                    retData.put("eventType","onEvent");
                    retData.put("event",event);
                    retData.put("param",bundleObj);
                    mRemotePlayListenCallback.invokeAndKeepAlive(retData);
                }
            });
            callbackSucc(callback);
        }else{
            callbackParam(callback,"anchor和rect参数为必填");
        }

    }
    /**
     * Needs isAuth. The view is found by a top-level userId, not an anchor object, and an unknown
     * userId gets a parameter error before any layout change.
     */
    @UniJSMethod(uiThread = true)
    public void updateRemoteView(JSONObject params, UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("userId")){
            callbackParam(callback,"userId参数为必填");
            return;
        }
        String userId = params.getString("userId");
        TXCloudVideoView remoteView = mRemoteViewList.get(userId);
        if(remoteView == null){
            callbackParam(callback,"userId对应的画面不存在");
            return;
        }
        if(params.containsKey("rect")){
            JSONObject rect = params.getJSONObject("rect");

            int x = dipToPix(rect.getIntValue("x"));
            int y = dipToPix(rect.getIntValue("y"));
            int w = dipToPix(rect.getIntValue("w"));
            int h = dipToPix(rect.getIntValue("h"));
            RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(w,h);
            ps.setMargins(x,y,0,0);
            remoteView.setLayoutParams(ps);
        }
        // 设置为主屏
        Boolean isFront = false;
        if(params.containsKey("isFront")){
            isFront = params.getBooleanValue("isFront");
        }
        // 设置视频view为主屏
        if(isFront){
            remoteView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);
    }
    /**
     * Stops SDK playback first, then removes the view found under the anchor's userId from
     * mContainer and drops the map entry so a later start begins fresh.
     */
    @UniJSMethod(uiThread = true)
    public void stopRemoteView(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("anchor")){
            callbackParam(callback,"anchor参数为必填");
            return;
        }
        JSONObject anchor = params.getJSONObject("anchor");
        String userId = anchor.getString("userId");
        String userName = anchor.getString("usreName");
        String accelerateURL = anchor.getString("accelerateUrl");
        String userAvatar = anchor.getString("userAvatar");
        AnchorInfo ai = new AnchorInfo();
        ai.userID = userId;
        ai.userName = userName;
        ai.accelerateURL = accelerateURL;
        ai.userAvatar = userAvatar;
        mLiveRoom.stopRemoteView(ai);
        TXCloudVideoView remoteView = mRemoteViewList.get(userId);
        mContainer.removeView(remoteView);
        mRemoteViewList.remove(userId);
        callbackSucc(callback);
    }
    /**
     * isMirror defaults to false when absent, so calling without it turns mirroring off.
     */
    @UniJSMethod(uiThread = false)
    public void setMirror(JSONObject params, UniJSCallback callback){
        Boolean isMirror = false;
        if(params.containsKey("isMirror")){
            isMirror = params.getBooleanValue("isMirror");
        }
        mLiveRoom.setMirror(isMirror);
        callbackSucc(callback);
    }
    /**
     * Runs on the UI thread; the reply does not report whether capture actually started.
     */
    @UniJSMethod(uiThread = true)
    public void startScreenCapture(JSONObject params, UniJSCallback callback){
        mLiveRoom.startScreenCapture();
        callbackSucc(callback);
    }
    @UniJSMethod(uiThread = false)
    public void stopScreenCapture(JSONObject params,UniJSCallback callback){
        mLiveRoom.stopScreenCapture();
        callbackSucc(callback);
    }
    /**
     * Needs isAuth and rotation. The JS value goes through dataModel.hyRenderRotation before it
     * reaches the SDK.
     */
    @UniJSMethod(uiThread = false)
    public void setLocalRenderRotation(JSONObject params, UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("rotation")){
            callbackParam(callback,"rotation参数为必填");
            return;
        }
        int systemRotation = params.getIntValue("rotation");
        int rotation = dataModel.hyRenderRotation(systemRotation);
        mLiveRoom.setLocalRenderRotation(rotation);
        callbackSucc(callback);
    }
    /**
     * A missing isMute reads as false and unmutes the microphone.
     */
    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject params,UniJSCallback callback){
        Boolean isMute = params.getBooleanValue("isMute");
        mLiveRoom.muteLocalAudio(isMute);
        callbackSucc(callback);
    }
    /**
     * userId is required, and a missing one is reported through callbackFail (code 911), not the
     * parameter-error code. A missing isMute reads as false.
     */
    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("userId")){
            callbackFail(callback,"userId参数为必填");
            return;
        }
        String userId = params.getString("userId");
        Boolean isMute = params.getBooleanValue("isMute");
        mLiveRoom.muteRemoteAudio(userId,isMute);
        callbackSucc(callback);

    }
    /**
     * Applies to every remote stream at once; a missing isMute reads as false.
     */
    @UniJSMethod(uiThread = false)
    public void muteAllRemoteAudio(JSONObject params,UniJSCallback callback){
        Boolean isMute = params.getBooleanValue("isMute");
        mLiveRoom.muteAllRemoteAudio(isMute);
        callbackSucc(callback);
    }
    @UniJSMethod(uiThread = false)
    public void switchCamera(JSONObject params,UniJSCallback callback){
        mLiveRoom.switchCamera();
        callbackSucc(callback);
    }

    /**
     * img is a local file path decoded with BitmapFactory.decodeFile; a path that cannot be
     * decoded gives null, which is passed on to the SDK unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void setCameraMuteImage(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("img")){
            callbackParam(callback,"img参数为必填");
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(params.getString("img"));
        mLiveRoom.setCameraMuteImage(bmp);
        callbackSucc(callback);

    }
    /**
     * distance is passed to setZoom without range checks.
     */
    @UniJSMethod(uiThread = false)
    public void setZoom(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("distance")){
            callbackParam(callback,"distance参数为必填");
            return;
        }
        int distance = params.getIntValue("distance");
        mLiveRoom.setZoom(distance);
        callbackSucc(callback);
    }
    /**
     * enable defaults to false, so calling without it turns the torch off.
     */
    @UniJSMethod(uiThread = false)
    public void enableTorch(JSONObject params,UniJSCallback callback){
        Boolean enable = false;
        if(params.containsKey("enable")){
            enable = params.getBooleanValue("enable");
        }
        mLiveRoom.enableTorch(enable);
        callbackSucc(callback);
    }
    /**
     * Needs isAuth. The style number is mapped through dataModel.hyBeautyStyle and then applied on
     * the beauty manager.
     */
    @UniJSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("style")){
            callbackParam(callback,"style参数为必填");
            return;
        }
        int systemStyle = params.getIntValue("style");
        int beautyStyle = dataModel.hyBeautyStyle(systemStyle);
        mBeautyManager.setBeautyStyle(beautyStyle);
        callbackSucc(callback);
    }
    /**
     * Needs isAuth. The filter image is decoded from a file path like setCameraMuteImage and set
     * through mLiveRoom, not the beauty manager.
     */
    @UniJSMethod(uiThread = false)
    public void setFilter(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("img")){
            callbackParam(callback,"img参数为必填");
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(params.getString("img"));
        mLiveRoom.setFilter(bmp);
        callbackSucc(callback);
    }
    /**
     * strength is read as a float and passed to the beauty manager unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void setFilterStrength(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("strength")){
            callbackParam(callback,"strength参数为必填");
            return;
        }
        float strength = params.getFloatValue("strength");
        mBeautyManager.setFilterStrength(strength);
        callbackSucc(callback);
    }
    /**
     * This method and the whiteness and ruddy methods below share one shape: an isAuth gate, a
     * required level, and the int passed unchanged to the beauty manager.
     */
    @UniJSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("level")){
            callbackParam(callback,"level参数为必填");
            return;
        }
        int level = params.getIntValue("level");
        mBeautyManager.setBeautyLevel(level);
        callbackSucc(callback);
    }
    @UniJSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("level")){
            callbackParam(callback,"level参数为必填");
            return;
        }
        int level = params.getIntValue("level");
        mBeautyManager.setWhitenessLevel(level);
        callbackSucc(callback);
    }
    @UniJSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("level")){
            callbackParam(callback,"level参数为必填");
            return;
        }
        int level = params.getIntValue("level");
        mBeautyManager.setRuddyLevel(level);
        callbackSucc(callback);
    }
    /**
     * msg is required; the reply waits for the SDK's send callback.
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomTextMsg(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("msg")){
            callbackParam(callback,"msg参数为必填");
            return;
        }
        String msg = params.getString("msg");
        mLiveRoom.sendRoomTextMsg(msg, new IMLVBLiveRoomListener.SendRoomTextMsgCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * cmd and msg are both required; the reply waits for the SDK's send callback.
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomCustomMsg(JSONObject params,UniJSCallback callback){
        if(!params.containsKey("cmd") || !params.containsKey("msg")){
            callbackParam(callback,"cmd和msg参数为必填");
            return;
        }
        String cmd = params.getString("cmd");
        String msg = params.getString("msg");
        mLiveRoom.sendRoomCustomMsg(cmd, msg, new IMLVBLiveRoomListener.SendRoomCustomMsgCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                callbackFail(callback,errCode,errMsg);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * Needs isAuth. It registers one OnBGMNotify whose start, progress and complete events go to
     * the stored callback, then acknowledges on that same callback with {status:true}.
     */
    @UniJSMethod(uiThread = false)
    public void setBGMListener(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mBgmListenCallback = callback;
        mLiveRoom.setBGMNofify(new TXLivePusher.OnBGMNotify() {
            @Override
            public void onBGMStart() {
                if(mBgmListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onBGMStart");
                mBgmListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onBGMProgress(long progressMS, long durationMS) {
                if(mBgmListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onBGMProgress");
                // Both values come from the SDK in milliseconds and are forwarded without
                // conversion.
                retData.put("progress",progressMS);
                retData.put("duration",durationMS);
                mBgmListenCallback.invokeAndKeepAlive(retData);
            }

            @Override
            public void onBGMComplete(int err) {
                if(mBgmListenCallback == null){
                    return;
                }
                JSONObject retData = new JSONObject();
                retData.put("eventType","onBGMComplete");
                retData.put("errCode",err);
                mBgmListenCallback.invokeAndKeepAlive(retData);
            }
        });
        JSONObject retData = new JSONObject();
        retData.put("status",true);
        mBgmListenCallback.invokeAndKeepAlive(retData);
    }
    /**
     * Also gated on isAuth, so without it the notify stays registered and the callback keeps
     * receiving events.
     */
    @UniJSMethod(uiThread = false)
    public void removeBGMListener(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(mBgmListenCallback != null){
            mBgmListenCallback = null;
        }
        mLiveRoom.setBGMNofify(null);
        callbackSucc(callback);
    }
    /**
     * Needs isAuth and path; the success reply comes right after playBGM is called, and start and
     * finish are reported through the BGM listener.
     */
    @UniJSMethod(uiThread = false)
    public void playBGM(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("path")){
            callbackParam(callback,"path参数为必填");
            return;
        }
        String path = params.getString("path");
        mLiveRoom.playBGM(path);
        callbackSucc(callback);
    }
    /**
     * stopBGM, pauseBGM and resumeBGM below share the isAuth gate and answer success right after
     * the SDK call.
     */
    @UniJSMethod(uiThread = false)
    public void stopBGM(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mLiveRoom.stopBGM();
        callbackSucc(callback);
    }
    @UniJSMethod(uiThread = false)
    public void pauseBGM(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mLiveRoom.pauseBGM();
        callbackSucc(callback);
    }
    @UniJSMethod(uiThread = false)
    public void resumeBGM(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mLiveRoom.resumeBGM();
        callbackSucc(callback);
    }
    /**
     * Needs isAuth. path is not checked for presence, so a missing key passes null to
     * getBGMDuration. The duration is returned in the same call as {status:true, duration}.
     */
    @UniJSMethod(uiThread = false)
    public void getMusicDuration(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        String path = params.getString("path");
        int duration = mLiveRoom.getBGMDuration(path);
        JSONObject retData = new JSONObject();
        retData.put("status",true);
        retData.put("duration",duration);
        callback.invoke(retData);
    }
    /**
     * Needs isAuth and volume; the value goes to setMicVolumeOnMixing unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void setMicVolume(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("volume")){
            callbackParam(callback,"volume参数为必填");
            return;
        }
        int volume = params.getIntValue("volume");
        mLiveRoom.setMicVolumeOnMixing(volume);
        callbackSucc(callback);

    }
    /**
     * Needs isAuth and volume; passed to setBGMVolume unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void setBGMVolume(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("volume")){
            callbackParam(callback,"volume参数为必填");
            return;
        }
        int volume = params.getIntValue("volume");
        mLiveRoom.setBGMVolume(volume);
        callbackSucc(callback);

    }
    /**
     * Needs isAuth and pitch; passed to setBGMPitch as an int.
     */
    @UniJSMethod(uiThread = false)
    public void setBGMPitch(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("pitch")){
            callbackParam(callback,"pitch参数为必填");
            return;
        }
        int pitch = params.getIntValue("pitch");
        mLiveRoom.setBGMPitch(pitch);
        callbackSucc(callback);

    }
    /**
     * Needs isAuth and type; mapped through dataModel.hyReverbType before reaching the SDK.
     */
    @UniJSMethod(uiThread = false)
    public void setReverbType(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("type")){
            callbackParam(callback,"type参数为必填");
            return;
        }
        int type = params.getIntValue("type");
        int reverbType = dataModel.hyReverbType(type);
        mLiveRoom.setReverbType(reverbType);
        callbackSucc(callback);
    }
    /**
     * Needs isAuth and type; mapped through dataModel.hyVoiceChangerType before reaching the SDK.
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject params,UniJSCallback callback){
        if(!isAuth){
            callbackParam(callback,"您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!params.containsKey("type")){
            callbackParam(callback,"type参数");
            return;
        }
        int type = params.getIntValue("type");
        int voiceChangerType = dataModel.hyVoiceChangerType(type);
        mLiveRoom.setVoiceChangerType(voiceChangerType);
        callbackSucc(callback);

    }
    /**
     * Registers the licence URL and key with TXLiveBase for this app context; init calls it before
     * fetching the room.
     */
    private void setLicenceUrl(String url, String key) {
        TXLiveBase.getInstance().setLicence(getContext(), url, key);
    }
    /**
     * On API 23 and later, it collects the permissions among storage write, camera, microphone and
     * phone state that are not granted yet and asks for them in one system request with request
     * code 100. It returns false when a request was made. Below API 23 these permissions are
     * granted at install, so it returns true.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needPermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (needPermissions.size() != 0) {
                ActivityCompat.requestPermissions((Activity) getContext(), needPermissions.toArray(new String[]{}), 100);
                return false;
            }
        }
        return true;
    }
    /**
     * Converts dp to px by the screen's densityDpi divided by DENSITY_DEFAULT (160). At 420 dpi
     * the factor is 2.625, so 10 dp gives 26.25 and the int cast truncates it to 26 px.
     */
    public int dipToPix(int dipValue) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return (int) (dipValue * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Parameter-error reply {code,msg} with no status key; the String overload fills in code 110.
     */
    private void callbackParam(UniJSCallback callback,int code,String msg){
        JSONObject retParam = new JSONObject();
        retParam.put("code",code);
        retParam.put("msg",msg);
        callback.invoke(retParam);
    }
    private void callbackParam(UniJSCallback callback,String msg){
        callbackParam(callback,110,msg);
    }
    /**
     * Success reply; the one-argument overload always sends status true.
     */
    private void callbackSucc(UniJSCallback callback,Boolean status){
        JSONObject retParam = new JSONObject();
        retParam.put("status",status);
        callback.invoke(retParam);
    }
    private void callbackSucc(UniJSCallback callback){
        callbackSucc(callback, true);
    }
    /**
     * Builds the same {code,msg} shape as callbackParam, so JavaScript can tell a failure from a
     * parameter error only by the code. The String overload uses 911.
     */
    private void callbackFail(UniJSCallback callback,int code,String msg){
        JSONObject retData = new JSONObject();
        retData.put("code",code);
        retData.put("msg",msg);
        callback.invoke(retData);
    }
    private void callbackFail(UniJSCallback callback,String msg){
        callbackFail(callback,911,msg);
    }
}
