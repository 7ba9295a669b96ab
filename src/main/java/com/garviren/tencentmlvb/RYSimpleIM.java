/*
 * Bridges the V2TIM IM SDK to uni-app JavaScript: each exposed method reads a fastjson options
 * object, checks its required keys, converts enum-like integers through RYSimpleIMDataModel, calls
 * an SDK manager and answers through the UniJSCallback. init must run first, because it fills
 * isAuth, dataModel and the SDK manager, and on success the group, friendship and signaling
 * managers that later calls use. Four long-lived JS callbacks (SDK, simple message, signaling,
 * group) are stored in fields and fed by SDK listeners through invokeAndKeepAlive, each event
 * tagged with an eventType string. Removing a listener nulls its callback, and every handler
 * checks for null, so later events are dropped. One-shot results go through callbackSucc,
 * callbackFail and callbackParam, which write either status or code and msg.
 */
package com.garviren.tencentmlvb;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One module instance keeps every SDK handle and JS callback in its fields, so the methods below
 * share state across calls. Each exposed method is annotated with uiThread = false, so uni-app
 * does not switch to the UI thread to run it.
 */
public class RYSimpleIM extends UniModule {
    /**
     * After init this holds the docPath option string, the same value handed to dataModel.setPath;
     * init refuses to continue without it.
     */
    private String docPath;
    /**
     * Set only by init: true when isServerAuth was requested, sdkAppId was present and checkAuth
     * returned true, and false otherwise. The signaling, member-list group and blacklist methods
     * read it, and so does login when no userSig is given, so init has to run before any of them.
     */
    private Boolean isAuth;             // 是否注册的sdktoken平台应用
    /**
     * Filled from V2TIMManager.getInstance() in init and set to null by destroy, so every method
     * that uses it depends on an init that has not been followed by destroy.
     */
    private V2TIMManager mTIMManager;             // SDK
    /**
     * This field, the friendship manager and the signaling manager below are fetched only when
     * initSDK returns true; after a failed first init they stay null.
     */
    private V2TIMGroupManager mTIMGroupManager;   // 群管理实例对象
    private V2TIMFriendshipManager mTIMFriendshipManager;   // 关系链管理实例对象
    private V2TIMSignalingManager mSignalingManager; // 信令管理实例对象
    /**
     * Shared singleton used for conversions: hy-prefixed methods take an integer from JS and
     * return the value handed to the SDK, and js-prefixed methods turn SDK values and objects into
     * JSON or integers for JS.
     */
    private RYSimpleIMDataModel dataModel;         // SDK model
    /**
     * Built fresh in each init call. The log level is the only setting applied to it here, and
     * only when the logLevel option is present.
     */
    private V2TIMSDKConfig mTIMSDKConfig;          // SDK数据类
    /**
     * Each of these four callbacks is stored once and invoked many times with invokeAndKeepAlive.
     * The matching remove method sets it to null, and every listener checks for null before
     * forwarding, which drops events while no JS side is listening.
     */
    private UniJSCallback mSdkListenCallback;       // SDK Listen 回调
    private UniJSCallback mSignalingListenCallback; // 信令 Listen 回调
    private UniJSCallback mSimpleMsgListenCallback;         // SimpleMessage Listen 回调
    private UniJSCallback mGroupListenCallback;     // 群 Listen 回调
    /**
     * Kept so the current instance can be detached from the manager on the next set or on remove;
     * it is null when no simple-message listener is registered.
     */
    private V2TIMSimpleMsgListener mSimpleMsgListener;       // mSimpleMsgListener监听器
    /**
     * The last listener handed to the signaling manager, used by removeSignalingListener and by
     * the next setSignalingListener to detach it.
     */
    private V2TIMSignalingListener mSignalingListener;  // 监听信令成员
    /**
     * 设置IM SDK监听
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setSDKListener(JSONObject options, final UniJSCallback callback) {
        // Only the JS callback is swapped here. The SDK listener itself is registered once in init
        // and reads this field when an event fires, so a new callback takes effect for the next
        // event, and this call may come before init.
        mSdkListenCallback = callback;
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        // The first call on the kept-alive callback is an acknowledgement {status: true}. Later
        // calls carry an eventType, so JS can tell the two apart by whether that key is present.
        mSdkListenCallback.invokeAndKeepAlive(ret);
    }
    /**
     * 移除IM SDK监听
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void removeSDKListener(JSONObject options, final UniJSCallback callback){
        // Clearing the field is all that removal does. The SDK listener passed to initSDK stays
        // registered and returns early on each event.
        if (mSdkListenCallback != null){
            mSdkListenCallback = null;
        }
        // Reports {status: true} through a one-shot invoke on the callback passed to this call,
        // not on the removed listener callback.
        callbackSucc(callback);
    }
    /** ****************************************
     * IM SDK 部分API
     * ****************************************
     *
     */
    /**
     * 初始化IM SDK
     * @param options {sdkAppId: 应用腾讯云IM SdkAppid， isServerAuth: 是否服务器平台注册授权,如果是服务器平台注册， 内部自行处理授权并获取usersig, docPath: '获取媒体文档目录 plus.io.convertLocalFileSystemURL('_doc');'}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, final UniJSCallback callback){
        // Requests any missing storage and phone-state permissions. The boolean it returns is not
        // checked and the request completes asynchronously, so init continues whether or not they
        // are granted.
        checkPermission();
        // Defaults to false, so leaving isServerAuth out skips the server check and sets isAuth to
        // false.
        Boolean isServerAuth = false;
        if (options.containsKey("isServerAuth"))
            isServerAuth = options.getBooleanValue("isServerAuth");
        // The auth request needs sdkAppId, so isServerAuth true without sdkAppId falls to the else
        // branch; such a call then fails anyway at the sdkAppId check further down.
        if (isServerAuth && options.containsKey("sdkAppId")){
            // The app package name, sdkAppId and the fixed module name are posted to the auth
            // path. The boolean result is stored directly in isAuth, so init does not go on until
            // checkAuth returns.
            String packageName = mWXSDKInstance.getContext().getPackageName();
            int sdkAppId = options.getIntValue("sdkAppId");
            JSONObject params = new JSONObject();
            params.put("sdkAppId", sdkAppId);
            params.put("packageName", packageName);
            params.put("module", "mlvb");
            isAuth = RYMLVBUtils.getInstance().checkAuth("/app/mlvb/auth", params);
        }
        else {
            isAuth = false;
        }
        // Fetched before docPath is validated, so an init rejected for a missing docPath still
        // leaves dataModel and isAuth updated.
        dataModel = RYSimpleIMDataModel.getInstance();
        // docPath is required and is stored both in this class and in the data model. Without it
        // the call ends with a parameter error (code 110) before the SDK is initialised.
        if (options.containsKey("docPath")) {
            docPath = options.getString("docPath");
            dataModel.setPath(docPath);
        }
        else{
            callbackParam(callback, "docPath参数为必填, 并且值必须为plus.io.convertLocalFileSystemURL('_doc')");
            return;
        }
        // The getInstance() object and a new config are obtained on every init, so repeated init
        // calls start from the config's default settings.
        mTIMManager = V2TIMManager.getInstance();
        mTIMSDKConfig = new V2TIMSDKConfig();
        if (options.containsKey("logLevel")) {
            // The JS integer is mapped by hyLogLevel to the value the config takes. When logLevel
            // is absent the config keeps its default level.
            int logLevel = options.getIntValue("logLevel");
            int actualLevel = dataModel.hyLogLevel(logLevel);
            mTIMSDKConfig.setLogLevel(actualLevel);
        }
        // sdkAppId is required for initSDK. It is checked only after the auth step and the docPath
        // step, so their side effects have already happened when this check fails.
        if (!options.containsKey("sdkAppId")) {
            callbackParam(callback, "sdkAppId为必填参数");
            return;
        }
        int sdkAppId = options.getIntValue("sdkAppId");
        // ****************************************
        // 初始化SDK
        // ****************************************
        Boolean status = mTIMManager.initSDK(mWXSDKInstance.getContext(), sdkAppId, mTIMSDKConfig, new V2TIMSDKListener(){
            // SDK 开始连接服务器
            @Override
            public void onConnecting(){
                super.onConnecting();
                // Each handler returns early when no JS callback is set, so events before
                // setSDKListener or after removeSDKListener are lost, not queued.
                if (mSdkListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onConnecting");
                mSdkListenCallback.invokeAndKeepAlive(ret);
            }
            // SDK 连接服务器成功
            @Override
            public void onConnectSuccess(){
                super.onConnectSuccess();
                if (mSdkListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onConnectSuccess");
                mSdkListenCallback.invokeAndKeepAlive(ret);
            }
            // SDK 连接服务器失败
            @Override
            public void onConnectFailed(int code, String error){
                // Connection failures carry the SDK code and error text under code and msg, the
                // same keys that failed calls use.
                super.onConnectFailed(code, error);
                if (mSdkListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onConnectFailed");
                ret.put("code", code);
                ret.put("msg", error);
                mSdkListenCallback.invokeAndKeepAlive(ret);
            }
            // 当前用户被踢下线
            @Override
            public void onKickedOffline(){
                super.onKickedOffline();
                if (mSdkListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onKickedOffline");
                mSdkListenCallback.invokeAndKeepAlive(ret);
            }
            // 在线时票据过期：此时您需要生成新的 userSig 并再次调用 login() 接口登录。
            @Override
            public void onUserSigExpired(){
                super.onUserSigExpired();
                if (mSdkListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onUserSigExpired");
                mSdkListenCallback.invokeAndKeepAlive(ret);
            }
            // 当前用户的资料发生了更新
            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info){
                super.onSelfInfoUpdated(info);
                if (mSdkListenCallback == null) return;
                // The changed profile is converted by jsUserFullInfo, the same converter that
                // getUsersInfo applies to each user in its list.
                JSONObject user = dataModel.jsUserFullInfo(info);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onSelfInfoUpdated");
                ret.put("info", user);
                mSdkListenCallback.invokeAndKeepAlive(ret);
            }
        });
        // The group, friendship and signaling managers are fetched only here, so the calls that
        // use them need an init that succeeded. Status true is then reported with a one-shot
        // invoke.
        if (status){
            mSignalingManager = V2TIMManager.getSignalingManager();
            mTIMGroupManager = V2TIMManager.getGroupManager();
            mTIMFriendshipManager = V2TIMManager.getFriendshipManager();
            callbackSucc(callback, status);
        }
        else{
            // A rejected initSDK reports code 911 with the fixed message through
            // callbackFail(String).
            callbackFail(callback, "初始化失败");
        }
    }
    /**
     * 反初始化IM SDK (销毁IM SDK)
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, final UniJSCallback callback){
        // unInitSDK runs before the field is cleared. Afterwards every method that touches
        // mTIMManager needs a new init, while the stored JS callbacks and listener fields are left
        // as they were.
        mTIMManager.unInitSDK();
        mTIMManager = null;
        callbackSucc(callback);
    }
    /**
     * 登录
     * @param options {userId: 用户ID, userSig: 用户签名: 如果isAuth为false 此为必填参数}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject options, final UniJSCallback callback){
        // userId is required; a missing key ends the call with code 110.
        if (!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // A userSig from JS wins. Only when it is absent and isAuth is true is one fetched from
        // the server for this userId; with neither, the call fails with code 110. For example
        // {userId: 'a'} reaches the SDK only when the auth check in init returned true.
        String userSig = null;
        if (options.containsKey("userSig")){
            userSig = options.getString("userSig");
        }
        else if (isAuth){
            userSig = RYMLVBUtils.getInstance().getUserSig("/app/mlvb/getusersig", userId);
        }
        else{
            callbackParam(callback, "userSig参数为必填");
            return;
        }
        // The JS callback answers once, from whichever SDK callback fires: {status: true} on
        // success or {code, msg} on failure.
        mTIMManager.login(userId, userSig, new V2TIMCallback() {
            // 登录失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 登录成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * 登出
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void logout(JSONObject options, final UniJSCallback callback){
        // Same one-shot pattern as login. The stored listener callbacks are not cleared on logout.
        mTIMManager.logout(new V2TIMCallback() {
            // 登出失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 登出成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * 获取当前登录的用户Id
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getLoginUser(JSONObject options, final UniJSCallback callback){
        // Read synchronously from the SDK and returned at once under userId, with status true.
        String user = mTIMManager.getLoginUser();
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("userId", user);
        callback.invoke(ret);
    }
    /**
     * 获取用户当前的登录状态
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getLoginStatus(JSONObject options, final UniJSCallback callback){
        // The SDK's login status integer is mapped through jsLoginStatus before it is returned, so
        // JS sees the data model's numbering, not the SDK constant.
        int loginStatus = mTIMManager.getLoginStatus();
        int status = dataModel.jsLoginStatus(loginStatus);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("loginStatus", status);
        callback.invoke(ret);
    }
    /** ****************************************
     * IM SimpleMess 部分API
     * ****************************************
     *
     */
    /**
     * 设置 SimpleMessage 监听器
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setSimpleMsgListener(JSONObject options, final UniJSCallback callback){
        // The callback is stored before the listener is rebuilt, so the new handlers and the
        // acknowledgement below both use it.
        mSimpleMsgListenCallback = callback;
        // A new listener instance is created on every call and takes the place of the earlier
        // one, so messages are delivered once and removeSimpleMsgListener detaches the only one.
        if (mSimpleMsgListener != null)
            mTIMManager.removeSimpleMsgListener(mSimpleMsgListener);
        mSimpleMsgListener = new V2TIMSimpleMsgListener(){
            // 收到 C2C 文本消息
            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text){
                // The C2C handlers convert the sender with jsUserInfo. The group handlers further
                // down use jsGroupMemberInfo because the SDK hands them group member objects.
                super.onRecvC2CTextMessage(msgID, sender, text);
                if (mSimpleMsgListenCallback == null) return;
                JSONObject user = dataModel.jsUserInfo(sender);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onRecvC2CTextMessage");
                ret.put("msgId", msgID);
                ret.put("sender", user);
                ret.put("text", text);
                mSimpleMsgListenCallback.invokeAndKeepAlive(ret);
            }
            // 收到 C2C 自定义（信令）消息
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender,  byte[] customData){
                super.onRecvC2CCustomMessage(msgID, sender, customData);
                if (mSimpleMsgListenCallback == null) return;
                JSONObject user = dataModel.jsUserInfo(sender);
                // Decoded with the platform default charset, which is UTF-8 on Android, matching
                // the UTF-8 bytes that the custom send methods produce.
                String data = new String(customData);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onRecvC2CCustomMessage");
                ret.put("msgId", msgID);
                ret.put("customData", data);
                ret.put("sender", user);
                mSimpleMsgListenCallback.invokeAndKeepAlive(ret);
            }
            // 收到群文本消息
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender,  String text){
                // Group events add groupId to the payload so JS can route them; otherwise the
                // shape matches the C2C text event.
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);
                if (mSimpleMsgListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(sender);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onRecvGroupTextMessage");
                ret.put("msgId", msgID);
                ret.put("groupId", groupID);
                ret.put("sender", user);
                ret.put("text", text);
                mSimpleMsgListenCallback.invokeAndKeepAlive(ret);
            }
            // 收到群自定义（信令）消息
            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender,  byte[] customData){
                super.onRecvGroupCustomMessage(msgID, groupID, sender, customData);
                if (mSimpleMsgListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(sender);
                String data = new String(customData);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onRecvGroupCustomMessage");
                ret.put("msgId", msgID);
                ret.put("groupId", groupID);
                ret.put("sender", user);
                ret.put("customData", data);
                mSimpleMsgListenCallback.invokeAndKeepAlive(ret);
            }
        };
        // Registered with add, so the removal above is what keeps a single instance attached. The
        // acknowledgement {status: true} then goes out on the kept-alive callback.
        mTIMManager.addSimpleMsgListener(mSimpleMsgListener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mSimpleMsgListenCallback.invokeAndKeepAlive(ret);
    }
    /**
     * 移除 SimpleMessage 监听器
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void removeSimpleMsgListener(JSONObject options, final UniJSCallback callback){
        // The JS callback is cleared first, so a message that arrives during removal is dropped by
        // the null check.
        if (mSimpleMsgListenCallback != null){
            mSimpleMsgListenCallback = null;
        }
        // The field is nulled after removal, so the next setSimpleMsgListener skips its own remove
        // step.
        mTIMManager.removeSimpleMsgListener(mSimpleMsgListener);
        mSimpleMsgListener = null;
        callbackSucc(callback);
    }
    /**
     * 发送 C2C 文本消息
     * @param options {text: 文本消息, userId: 指定接收的用户Id}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void sendC2CTextMessage(JSONObject options, final UniJSCallback callback){
        // Both keys are required; a missing one returns code 110 without sending.
        if (!options.containsKey("text") || !options.containsKey("userId")){
            callbackParam(callback, "text和userId为必填参数");
            return;
        }
        String text = options.getString("text");
        String userId = options.getString("userId");
        // The SDK returns the message id synchronously, and JS gets it at once with status true.
        // Delivery success is not reported, because onSuccess is empty. A send failure arrives
        // later on the same callback as code/msg, so that result keeps the callback alive.
        String msgId = mTIMManager.sendC2CTextMessage(text, userId, new V2TIMValueCallback<V2TIMMessage>() {
            // 发送消息成功，返回发送成功的 V2TIMMessage 对象
            @Override
            public void onSuccess(V2TIMMessage msg) {
            }
            // 发送消息失败
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("msgId", msgId);
        callback.invokeAndKeepAlive(ret);
    }
    /**
     * 通过 SimpleMessage 发送C2C自定义消息
     * @param options {customMsg: 自定义消息, userId: 指定接收的用户Id}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void sendC2CCustomMessage(JSONObject options, final UniJSCallback callback){
        if (!options.containsKey("customMsg") || !options.containsKey("userId")){
            callbackParam(callback, "customMsg和userId参数为必填");
            return;
        }
        // The custom payload is a string from JS and is sent as its UTF-8 bytes. UTF-8 is a
        // charset every Java platform must support, so the catch branch is not expected to run.
        String customMsg = options.getString("customMsg");
        byte[] byteArray = null;
        try {byteArray = customMsg.getBytes("UTF-8");}
        catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }
        String userId = options.getString("userId");
        // As with the text send, the message id comes back synchronously with status true on a
        // kept-alive callback. Success is not reported, and a failure arrives later as code/msg.
        String msgId = mTIMManager.sendC2CCustomMessage(byteArray, userId, new V2TIMValueCallback<V2TIMMessage>() {
            // 发送消息成功，返回发送成功的 V2TIMMessage 对象
            @Override
            public void onSuccess(V2TIMMessage msg) {
            }
            // 发送消息失败
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("msgId", msgId);
        callback.invokeAndKeepAlive(ret);
    }
    /**
     * 发送群文本消息
     * @param options {text: 文本消息, groupId: 群组Id, priority: 消息优先级: 枚举值}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void sendGroupTextMessage(JSONObject options, final UniJSCallback callback){
        if (!options.containsKey("text") || !options.containsKey("groupId")){
            callbackParam(callback, "text和groupId参数为必填");
            return;
        }
        String text = options.getString("text");
        String groupId = options.getString("groupId");
        // priority defaults to 0 and is passed through hyMessagePriority in every case, so an
        // absent key sends the SDK whatever hyMessagePriority(0) returns.
        int priority = 0;
        if (options.containsKey("priority"))
            priority = options.getIntValue("priority");
        int actualPriority = dataModel.hyMessagePriority(priority);
        // Unlike the other send methods, success here also calls callbackSucc. JS can therefore
        // see {status: true, msgId} at once and later a plain {status: true} through a one-shot
        // invoke, or {code, msg} on failure.
        String msgId = mTIMManager.sendGroupTextMessage(text, groupId, actualPriority, new V2TIMValueCallback<V2TIMMessage>() {
            // 发送消息成功，返回发送成功的 V2TIMMessage 对象
            @Override
            public void onSuccess(V2TIMMessage msg) {
                callbackSucc(callback);
            }
            // 发送消息失败
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("msgId", msgId);
        callback.invokeAndKeepAlive(ret);
    }
    /**
     * 发送群自定义消息
     * @param options {customMsg: 自定义消息json, groupId: 群组Id, priority: 消息优先级: 枚举值}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void sendGroupCustomMessage(JSONObject options, final UniJSCallback callback){
        if (!options.containsKey("customMsg") || !options.containsKey("groupId")){
            callbackParam(callback, "customMsg和groupId参数为必填");
            return;
        }
        // Encoded to UTF-8 bytes the same way as the C2C custom send.
        String customMsg = options.getString("customMsg");
        byte[] byteArray = null;
        try {byteArray = customMsg.getBytes("UTF-8");}
        catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }
        String groupId = options.getString("groupId");
        // Same priority handling as sendGroupTextMessage: 0 when absent, then mapped.
        int priority = 0;
        if (options.containsKey("priority"))
            priority = options.getIntValue("priority");
        int actualPriority = dataModel.hyMessagePriority(priority);
        // Success produces no callback here. JS receives the synchronous msgId acknowledgement
        // and, on failure, a later code/msg.
        String msgId = mTIMManager.sendGroupCustomMessage(byteArray, groupId, actualPriority, new V2TIMValueCallback<V2TIMMessage>() {
            // 发送消息成功，返回发送成功的 V2TIMMessage 对象
            @Override
            public void onSuccess(V2TIMMessage msg) {
            }
            // 发送消息失败
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("msgId", msgId);
        callback.invokeAndKeepAlive(ret);
    }
    /** ****************************************
     * IM Signaling 部分API
     * ****************************************
     *
     */
    /**
     * 设置信令监听器
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setSignalingListener(JSONObject options, final UniJSCallback callback){
        // Every signaling method starts with this gate. Without a successful server auth in init
        // it answers code 110 and does nothing else.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Stored before the listener is rebuilt, so the new handlers and the acknowledgement use
        // the same callback.
        mSignalingListenCallback = callback;
        // The earlier listener, if any, is replaced, so events are delivered once.
        if (mSignalingListener != null)
            mSignalingManager.removeSignalingListener(mSignalingListener);
        mSignalingListener = new V2TIMSignalingListener(){
            // 收到新的邀请
            @Override
            public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data){
                // inviteeList is copied element by element into a JSONArray; an empty list yields
                // an empty array.
                super.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data);
                if (mSignalingListenCallback == null) return;
                JSONArray list = new JSONArray();
                for (int i = 0; i < inviteeList.size(); i++)
                    list.add(inviteeList.get(i));
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onReceiveNewInvitation");
                ret.put("inviteId", inviteID);
                ret.put("inviter", inviter);
                ret.put("groupId", groupID);
                ret.put("inviteeList", list);
                ret.put("data", data);
                mSignalingListenCallback.invokeAndKeepAlive(ret);
            }
            // 被邀请者接受邀请
            @Override
            public void onInviteeAccepted(String inviteID, String invitee, String data){
                // Accept, reject and cancel events share one payload shape: inviteId, the acting
                // user and the data string from the other side.
                super.onInviteeAccepted(inviteID, invitee, data);
                if (mSignalingListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onInviteeAccepted");
                ret.put("inviteId", inviteID);
                ret.put("invitee", invitee);
                ret.put("data", data);
                mSignalingListenCallback.invokeAndKeepAlive(ret);
            }
            // 被邀请者拒绝邀请
            @Override
            public void onInviteeRejected(String inviteID, String invitee, String data){
                super.onInviteeRejected(inviteID, invitee, data);
                if (mSignalingListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onInviteeRejected");
                ret.put("inviteId", inviteID);
                ret.put("invitee", invitee);
                ret.put("data", data);
                mSignalingListenCallback.invokeAndKeepAlive(ret);
            }
            // 邀请已取消
            @Override
            public void onInvitationCancelled(String inviteID, String inviter, String data){
                super.onInvitationCancelled(inviteID, inviter, data);
                if (mSignalingListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onInvitationCancelled");
                ret.put("inviteId", inviteID);
                ret.put("inviter", inviter);
                ret.put("data", data);
                mSignalingListenCallback.invokeAndKeepAlive(ret);
            }
            // 邀请超时
            @Override
            public void onInvitationTimeout(String inviteID, List<String> inviteeList){
                // Timeouts report the invitees that did not answer in time, with no data field.
                super.onInvitationTimeout(inviteID, inviteeList);
                if (mSignalingListenCallback == null) return;
                JSONArray list = new JSONArray();
                for (int i = 0; i < inviteeList.size(); i++)
                    list.add(inviteeList.get(i));
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onInvitationTimeout");
                ret.put("inviteId", inviteID);
                ret.put("inviteeList", list);
                mSignalingListenCallback.invokeAndKeepAlive(ret);
            }
        };
        // Registered with add; the removal above keeps one instance attached. The acknowledgement
        // {status: true} follows on the kept-alive callback.
        mSignalingManager.addSignalingListener(mSignalingListener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mSignalingListenCallback.invokeAndKeepAlive(ret);
    }
    /**
     * 移除信令监听器
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void removeSignalingListener(JSONObject options, final UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (mSignalingListenCallback != null)
            mSignalingListenCallback = null;
        // Detaches the listener created by the last setSignalingListener, after the JS callback
        // has been cleared.
        mSignalingManager.removeSignalingListener(mSignalingListener);
        callbackSucc(callback);
    }
    /**
     * 邀请
     * @param options {invitee: 被邀请人 UserId, data: 自定义信息, timeout: 超时时间（秒）}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void invite(JSONObject options, final UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // invitee and data are required. timeout defaults to 0 when absent and is passed through
        // unchanged, in seconds.
        if (!options.containsKey("invitee") || !options.containsKey("data")){
            callbackParam(callback, "invitee和data为必填参数");
            return;
        }
        String invitee = options.getString("invitee");
        String data = options.getString("data");
        int timeout = 0;
        if (options.containsKey("timeout"))
            timeout = options.getIntValue("timeout");
        // The SDK returns the invite id synchronously, and it is sent at once with status true on
        // a kept-alive callback. Success is not reported; only a failure comes back later as
        // code/msg. JS passes that id to cancel, accept or reject.
        String inviteId = mSignalingManager.invite(invitee, data, timeout, new V2TIMCallback() {
            // 邀请失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 邀请成功的回调
            @Override
            public void onSuccess() {
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("inviteId", inviteId);
        callback.invokeAndKeepAlive(ret);
    }
    /**
     * 群中邀请
     * @param options {groupId: groupId, inviteeList: 被邀请人列表, data: 自定义信息, timeout: 超时时间（秒）}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void inviteInGroup(JSONObject options, final UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("groupId") || !options.containsKey("inviteeList") || !options.containsKey("data")){
            callbackParam(callback, "groupId、inviteeList和data为必填参数");
            return;
        }
        String groupId = options.getString("groupId");
        // The JSON array is turned into a List<String> with getString on each element, so numeric
        // ids arrive in their string form.
        JSONArray params = options.getJSONArray("inviteeList");
        String data = options.getString("data");
        List<String> inviteeList = new ArrayList<>();
        for (int i = 0; i < params.size(); i++)
            inviteeList.add(params.getString(i));
        int timeout = 0;
        if (options.containsKey("timeout"))
            timeout = options.getIntValue("timeout");
        // Same synchronous inviteId acknowledgement as invite, with a failure reported later on
        // the kept-alive callback.
        String inviteId = mSignalingManager.inviteInGroup(groupId, inviteeList, data, timeout, new V2TIMCallback() {
            // 群中邀请失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 群中邀请成功的回调
            @Override
            public void onSuccess() {
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("inviteId", inviteId);
        callback.invokeAndKeepAlive(ret);
    }
    /**
     * 取消邀请
     * @param options {inviteId: 邀请单唯一Id, data: 自定义数据}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void cancel(JSONObject options, final UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Missing keys here go through callbackFail, not callbackParam, so JS sees code 911
        // instead of 110. accept and reject below do the same.
        if (!options.containsKey("inviteId") || !options.containsKey("data")){
            callbackFail(callback, "inviteId和data为必填参数");
            return;
        }
        String inviteId = options.getString("inviteId");
        String data = options.getString("data");
        // cancel, accept and reject answer once through invoke: {status: true} on success or the
        // SDK's code/msg.
        mSignalingManager.cancel(inviteId, data, new V2TIMCallback() {
            // 取消邀请失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 取消邀请成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * 接受邀请
     * @param options {inviteId: 邀请单唯一Id, data: 自定义数据}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void accept(JSONObject options, final UniJSCallback callback){

        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("inviteId") || !options.containsKey("data")){
            callbackFail(callback, "inviteId和data为必填参数");
            return;
        }
        String inviteId = options.getString("inviteId");
        String data = options.getString("data");
        mSignalingManager.accept(inviteId, data, new V2TIMCallback() {
            // 接受邀请失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 接受邀请成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * 拒绝邀请
     * @param options {inviteId: 邀请单唯一Id, data: 自定义数据}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void reject(JSONObject options, final UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("inviteId") || !options.containsKey("data")){
            callbackFail(callback, "inviteId和data为必填参数");
            return;
        }
        String inviteId = options.getString("inviteId");
        String data = options.getString("data");
        mSignalingManager.reject(inviteId, data, new V2TIMCallback() {
            // 拒绝邀请失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 拒绝邀请成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * 把邀请单加入历史信令列表, 未读计数不会增加。调用该接口不会真正发邀请，适用于自己设备的其他终端和自己醒来前的设备同步信令。
     * @param options {inviteId: 邀请单唯一Id, inviter: 邀请方UserId, inviteeList: 被邀请UserId列表, groupId: 群组Id,
     *                data: 自定义数据, timeout: 超时时间（秒）, businessId: 业务Id, actionType: 信令操作类型: 枚举值}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void addInvitedSignaling(JSONObject options, final UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Five keys are required. groupId, timeout and businessId are optional and are set on the
        // info only when present; otherwise V2TIMSignalingInfo keeps its own defaults.
        if (!options.containsKey("inviteId") || !options.containsKey("inviter") ||
                !options.containsKey("inviteeList") || !options.containsKey("data") || !options.containsKey("actionType")){
            callbackParam(callback, "inviteId、inviter、inviteeList、data、actionType参数为必填");
            return;
        }
        String inviteId = options.getString("inviteId");
        String inviter = options.getString("inviter");
        JSONArray params = options.getJSONArray("inviteeList");
        List<String> inviteeList = new ArrayList<>();
        for (int i = 0; i < params.size(); i++)
            inviteeList.add(params.getString(i));
        String data = options.getString("data");
        // actionType from JS is an integer, mapped by hySingalingActionType to the SDK's action
        // type before it is stored.
        int actionType = options.getIntValue("actionType");
        int actualType = dataModel.hySingalingActionType(actionType);
        V2TIMSignalingInfo signalingInfo = new V2TIMSignalingInfo();
        signalingInfo.setInviteID(inviteId);
        signalingInfo.setInviter(inviter);
        signalingInfo.setInviteeList(inviteeList);
        signalingInfo.setData(data);
        signalingInfo.setActionType(actualType);
        if (options.containsKey("groupId"))
            signalingInfo.setGroupID(options.getString("groupId"));
        if (options.containsKey("timeout"))
            signalingInfo.setTimeout(options.getIntValue("timeout"));
        if (options.containsKey("businessId"))
            signalingInfo.setBusinessID(options.getIntValue("businessId"));
        // Records the signaling info with the SDK without sending an invitation; success answers
        // {status: true} once.
        mSignalingManager.addInvitedSignaling(signalingInfo, new V2TIMCallback() {
            // 操作失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 操作成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /** ****************************************
     * IM Group 部分API
     * ****************************************
     *
     */
    /**
     * 设置群组监听器
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setGroupListener(JSONObject options, final UniJSCallback callback){
        // The callback is stored before the listener is set, so both the events and the
        // acknowledgement use it.
        mGroupListenCallback = callback;
        // A new V2TIMGroupListener is built on every call and handed to setGroupListener.
        // removeGroupListener passes null to the same setter to detach it.
        mTIMManager.setGroupListener(new V2TIMGroupListener(){
            // 群成员加入
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList){
                super.onMemberEnter(groupID, memberList);
                if (mGroupListenCallback == null) return;
                // Member lists go through jsGroupMemberInfoList and single members through
                // jsGroupMemberInfo, so list events and single-member events share one member JSON
                // shape.
                JSONArray list = dataModel.jsGroupMemberInfoList(memberList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onMemberEnter");
                ret.put("groupId", groupID);
                ret.put("memberList", list);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 群成员离开
            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member){
                super.onMemberLeave(groupID, member);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(member);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onMemberLeave");
                ret.put("groupId", groupID);
                ret.put("member", user);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 群成员被邀请加入
            @Override
            public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList){
                // Events that have an operator add it as opUser alongside the affected members.
                super.onMemberInvited(groupID, opUser, memberList);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(opUser);
                JSONArray list = dataModel.jsGroupMemberInfoList(memberList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onMemberInvited");
                ret.put("groupId", groupID);
                ret.put("opUser", user);
                ret.put("memberList", list);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 群成员被踢
            @Override
            public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList){
                super.onMemberKicked(groupID, opUser, memberList);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(opUser);
                JSONArray list = dataModel.jsGroupMemberInfoList(memberList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onMemberKicked");
                ret.put("groupId", groupID);
                ret.put("opUser", user);
                ret.put("memberList", list);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 群成员信息被修改
            @Override
            public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList){
                // Member change lists and group change lists each have their own converter, and
                // both appear under infoList.
                super.onMemberInfoChanged(groupID, v2TIMGroupMemberChangeInfoList);
                if (mGroupListenCallback == null) return;
                JSONArray list = dataModel.jsGroupMemberChangeInfoList(v2TIMGroupMemberChangeInfoList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onMemberInfoChanged");
                ret.put("groupId", groupID);
                ret.put("infoList", list);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 创建群
            @Override
            public void onGroupCreated(String groupID){
                super.onGroupCreated(groupID);
                if (mGroupListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onGroupCreated");
                ret.put("groupId", groupID);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 群被解散
            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser){
                super.onGroupDismissed(groupID, opUser);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(opUser);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onGroupDismissed");
                ret.put("groupId", groupID);
                ret.put("opUser", user);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 群被回收
            @Override
            public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser){
                super.onGroupRecycled(groupID, opUser);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(opUser);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onGroupRecycled");
                ret.put("groupId", groupID);
                ret.put("opUser", user);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 群信息被修改
            @Override
            public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos){
                super.onGroupInfoChanged(groupID, changeInfos);
                if (mGroupListenCallback == null) return;
                JSONArray list = dataModel.jsGroupChangeInfoList(changeInfos);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onGroupInfoChanged");
                ret.put("groupId", groupID);
                ret.put("infoList", list);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 收到群申请
            @Override
            public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason){
                super.onReceiveJoinApplication(groupID, member, opReason);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(member);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onReceiveJoinApplication");
                ret.put("groupId", groupID);
                ret.put("member", user);
                ret.put("opReason", opReason);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 进群申请被处理后申请者会收到此回调
            @Override
            public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason){
                // isAgreeJoin tells the applicant whether the request was accepted, and opReason
                // carries the operator's text.
                super.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(opUser);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onApplicationProcessed");
                ret.put("opUser", user);
                ret.put("groupId", groupID);
                ret.put("isAgreeJoin", isAgreeJoin);
                ret.put("opReason", opReason);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 授予管理员
            @Override
            public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList){
                super.onGrantAdministrator(groupID, opUser, memberList);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(opUser);
                JSONArray list = dataModel.jsGroupMemberInfoList(memberList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onGrantAdministrator");
                ret.put("groupId", groupID);
                ret.put("opUser", user);
                ret.put("memberList", list);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 撤销管理员
            @Override
            public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList){
                super.onRevokeAdministrator(groupID, opUser, memberList);
                if (mGroupListenCallback == null) return;
                JSONObject user = dataModel.jsGroupMemberInfo(opUser);
                JSONArray list = dataModel.jsGroupMemberInfoList(memberList);
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onRevokeAdministrator");
                ret.put("groupId", groupID);
                ret.put("opUser", user);
                ret.put("memberList", list);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 主动退群(onMemberLeave为群内成员退群)
            @Override
            public void onQuitFromGroup(String groupID){
                super.onQuitFromGroup(groupID);
                if (mGroupListenCallback == null) return;
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onQuitFromGroup");
                ret.put("groupId", groupID);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 收到 REST 下发的自定义数据
            @Override
            public void onReceiveRESTCustomData(String groupID, byte[] data){
                super.onReceiveRESTCustomData(groupID, data);
                if (mGroupListenCallback == null) return;
                // The REST payload is decoded as UTF-8. If decoding throws, customData stays null
                // and JS receives a null customData.
                String customData = null;
                try { customData = new String(data, "UTF-8");}
                catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onReceiveRESTCustomData");
                ret.put("groupId", groupID);
                ret.put("customData", customData);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
            // 群属性更改
            @Override
            public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap){
                super.onGroupAttributeChanged(groupID, groupAttributeMap);
                if (mGroupListenCallback == null) return;
                // The attribute map is copied key by key into a JSON object; an empty map yields
                // an empty attributes object.
                JSONObject attributes = new JSONObject();
                for (Map.Entry<String, String> entry : groupAttributeMap.entrySet())
                    attributes.put(entry.getKey(), entry.getValue());
                JSONObject ret = new JSONObject();
                ret.put("eventType", "onGroupAttributeChanged");
                ret.put("groupId", groupID);
                ret.put("attributes", attributes);
                mGroupListenCallback.invokeAndKeepAlive(ret);
            }
        });
        // The acknowledgement {status: true} goes out on the kept-alive callback before any group
        // event.
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mGroupListenCallback.invokeAndKeepAlive(ret);
    }
    /**
     * 移除群组监听器
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void removeGroupListener(JSONObject options, final UniJSCallback callback){
        // The callback is cleared first, so any event that arrives before the null listener takes
        // effect is dropped.
        if (mGroupListenCallback != null){
            mGroupListenCallback = null;
        }
        mTIMManager.setGroupListener(null);
        callbackSucc(callback);
    }
    /**
     * 创建群
     * @param options {groupType: 群组类型: 枚举值, groupId: 群组Id: 如果不传，内部会自动生成, groupName: 群组名称}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void createGroup(JSONObject options, final UniJSCallback callback){
        // groupType and groupName are required. groupType is passed to the SDK as the string
        // given, with no dataModel mapping.
        if (!options.containsKey("groupType") || !options.containsKey("groupName")){
            callbackParam(callback, "groupType和groupName参数为必填");
            return;
        }
        String groupType = options.getString("groupType");
        // groupId stays null when absent, and JS learns the final id only from the value passed to
        // onSuccess.
        String groupId = null;
        if (options.containsKey("groupId"))
            groupId = options.getString("groupId");
        String groupName = options.getString("groupName");
        mTIMManager.createGroup(groupType, groupId, groupName, new V2TIMValueCallback<String>() {
            // 创建群组成功的回调
            @Override
            public void onSuccess(String groupId) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupId", groupId);
                callback.invoke(ret);
            }
            // 创建群组失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
        });
    }
    /**
     * 创建群
     * @param options {groupInfo: 自定义群属性对象: {
     *                 groupType: 群组类型: 枚举值, groupId: 群组Id: 如果不传，内部会自动生成, groupName: 群组名称,
     *                 notification: 群公告, introduction: 群简介, faceUrl: 群头像, isAllMuted: 群是否已全员禁言,
     *                 groupAddOpt: 群加入方式：枚举值
     *                }, memberList: 好友列表}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void createGroupWithMemberList(JSONObject options, final UniJSCallback callback){
        // Only the member-list variant of group creation is behind the auth gate; createGroup
        // above is not.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("groupInfo")){
            callbackParam(callback, "groupInfo参数为必填");
            return;
        }
        // Inside groupInfo nothing is checked: groupId, groupType and groupName are read with
        // getString and are null when missing. The remaining fields are set only when present.
        JSONObject groupInfo = options.getJSONObject("groupInfo");
        String groupId = groupInfo.getString("groupId");
        String groupType = groupInfo.getString("groupType");
        String groupName = groupInfo.getString("groupName");
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupID(groupId);
        info.setGroupType(groupType);
        info.setGroupName(groupName);
        if (groupInfo.containsKey("notification"))
            info.setNotification(groupInfo.getString("notification"));
        if (groupInfo.containsKey("introduction"))
            info.setIntroduction(groupInfo.getString("introduction"));
        if (groupInfo.containsKey("faceUrl"))
            info.setFaceUrl(groupInfo.getString("faceUrl"));
        if (groupInfo.containsKey("isAllMuted"))
            info.setAllMuted(groupInfo.getBooleanValue("isAllMuted"));
        if (groupInfo.containsKey("groupAddOpt")) {
            int groupAddOpt = groupInfo.getIntValue("groupAddOpt");
            // groupAddOpt is an integer from JS, mapped by hyGroupAddOpt.
            int opt = dataModel.hyGroupAddOpt(groupAddOpt);
            info.setGroupAddOpt(opt);
        }
        // memberList stays null when the key is absent, so the SDK then receives null, not an
        // empty list.
        List<V2TIMCreateGroupMemberInfo> memberList = null;
        if (options.containsKey("memberList")){
            JSONArray list = options.getJSONArray("memberList");
            memberList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++){
                JSONObject item = list.getJSONObject(i);
                String userId = item.getString("userId");
                // A member without role gets 0 from getIntValue, which is still mapped through
                // hyGroupMemberRole. For example {userId: 'b'} becomes a member whose role is
                // hyGroupMemberRole(0).
                int role = item.getIntValue("role");
                int actualRole = dataModel.hyGroupMemberRole(role);
                V2TIMCreateGroupMemberInfo member = new V2TIMCreateGroupMemberInfo();
                member.setUserID(userId);
                member.setRole(actualRole);
                memberList.add(member);
            }
        }
        // This overload goes through the group manager, not mTIMManager, so it needs an init in
        // which initSDK succeeded.
        mTIMGroupManager.createGroup(info, memberList, new V2TIMValueCallback<String>() {
            // 创建群组成功的回调
            @Override
            public void onSuccess(String groupId) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("groupId", groupId);
                callback.invoke(ret);
            }
            // 创建群组失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
        });
    }
    /**
     * 加入群
     * @param options {groupId: 群组Id, msg: 自定义消息}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void joinGroup(JSONObject options, final UniJSCallback callback){
        // Both keys are required; msg is passed to the SDK as the join message.
        if (!options.containsKey("groupId") || !options.containsKey("msg")){
            callbackParam(callback, "groupId和msg参数为必填");
            return;
        }
        String groupId = options.getString("groupId");
        String msg = options.getString("msg");
        // join, quit and dismiss answer once: {status: true} on success or the SDK's code/msg.
        mTIMManager.joinGroup(groupId, msg, new V2TIMCallback() {
            // 加入群失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 加入群成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * 退出群
     * @param options {groupId: 群组Id}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void quitGroup(JSONObject options, final UniJSCallback callback){
        if (!options.containsKey("groupId")){
            callbackParam(callback, "groupId参数值为必填");
            return;
        }
        String groupId = options.getString("groupId");
        mTIMManager.quitGroup(groupId, new V2TIMCallback() {
            // 退群失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 退群成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * 解散群
     * @param options {groupId: 群组Id}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void dismissGroup(JSONObject options, final UniJSCallback callback){
        if (!options.containsKey("groupId")){
            callbackParam(callback, "groupId参数值为必填");
            return;
        }
        String groupId = options.getString("groupId");
        mTIMManager.dismissGroup(groupId, new V2TIMCallback() {
            // 解散群失败的回调
            @Override
            public void onError(int code, String msg) {
                callbackFail(callback, code, msg);
            }
            // 解散群成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /**
     * 获取用户详细信息
     * @param options {userIdList: 用户Id列表}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getUsersInfo(JSONObject options, final UniJSCallback callback){
        if (!options.containsKey("userIdList")){
            callbackParam(callback, "userIdList参数为必填");
            return;
        }
        // The ids are copied into an ArrayList of strings; an empty array still reaches the SDK as
        // an empty list.
        ArrayList<String> userIdList = new ArrayList<>();
        JSONArray list = options.getJSONArray("userIdList");
        for (int i = 0; i < list.size(); i++)
            userIdList.add(list.getString(i));
        mTIMManager.getUsersInfo(userIdList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            // 获取用户资料成功
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfoList) {
                // The profiles are converted by jsUserFullInfoList and returned under infoList
                // with status true.
                JSONArray richUsers = dataModel.jsUserFullInfoList(v2TIMUserFullInfoList);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("infoList", richUsers);
                callback.invoke(result);
            }
            // 获取用户资料失败
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }
    /**
     * 更新用户信息
     * @param options {selfSignature: 给自己对设定签名, gender: 性别: 枚举值,
     *                allowType: 加好友时验证方式: 枚举值,
     *                nickName: 用户昵称, faceUrl: 头像}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setSelfInfo(JSONObject options, final UniJSCallback callback){
        // Only keys present in options are set on a fresh V2TIMUserFullInfo; an empty options
        // object still calls setSelfInfo with that bare object.
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        if (options.containsKey("selfSignature")){
            info.setSelfSignature(options.getString("selfSignature"));
        }
        if (options.containsKey("gender")){
            // gender and allowType come from JS as integers and are mapped by hyGender and
            // hyFriendAllowType before use.
            int gender = options.getIntValue("gender");
            int value = dataModel.hyGender(gender);
            info.setGender(value);
        }
        if (options.containsKey("allowType")){
            int allowType = options.getIntValue("allowType");
            int value = dataModel.hyFriendAllowType(allowType);
            info.setAllowType(value);
        }
        if (options.containsKey("nickName")){
            // JS uses the key nickName, while the SDK setter is setNickname.
            info.setNickname(options.getString("nickName"));
        }
        if (options.containsKey("faceUrl")){
            info.setFaceUrl(options.getString("faceUrl"));
        }
        mTIMManager.setSelfInfo(info, new V2TIMCallback() {
            // 更换失败的回调
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
            // 更换成功的回调
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }
    /** ****************************************
     * IM 关系链部分API
     * ****************************************
     *
     */
    /**
     * 添加用户到黑名单
     * @param options {userIdList: Id列表}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void addToBlackList(JSONObject options, final UniJSCallback callback){
        // The three blacklist methods share this gate and use the friendship manager, which init
        // fetches only after initSDK succeeds.
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("userIdList")){
            callbackParam(callback, "userIdList参数为必填");
            return;
        }
        // Ids are copied with getString on each element, as in the other list-taking methods.
        JSONArray params = options.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < params.size(); i++)
            userIdList.add(params.getString(i));
        mTIMFriendshipManager.addToBlackList(userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            // 添加到黑名单失败
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
            // 添加到黑名单成功
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                // The per-user outcomes come back as resultList with status true; this overall
                // success is separate from the result carried by each entry.
                JSONArray resultList = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("resultList", resultList);
                callback.invoke(result);
            }
        });
    }
    /**
     * 从黑名单删除
     * @param options {userIdList: Id列表}
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void deleteFromBlackList(JSONObject options, final UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("userIdList")){
            callbackParam(callback, "userIdList参数为必填");
            return;
        }
        JSONArray params = options.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < params.size(); i++)
            userIdList.add(params.getString(i));
        mTIMFriendshipManager.deleteFromBlackList(userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            // 删除黑名单失败
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
            // 删除黑名单成功
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                JSONArray resultList = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("resultList", resultList);
                callback.invoke(result);
            }
        });
    }
    /**
     * 获取黑名单列表
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getBlackList(JSONObject options, final UniJSCallback callback){
        if (!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        mTIMFriendshipManager.getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            // 获取黑名单列表失败
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
            // 获取黑名单列表成功
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfoList) {
                // The blacklist is converted by jsFriendInfoList and returned as infoList with
                // status true.
                JSONArray blackList = dataModel.jsFriendInfoList(v2TIMFriendInfoList);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("infoList", blackList);
                callback.invoke(result);
            }
        });
    }
    /**
     * Returns true when nothing is missing, or on API levels below 23, where these permissions are
     * granted at install time. Otherwise it requests the missing ones and returns false without
     * waiting for the answer.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            // Each permission is checked separately, and only the denied ones are collected. For
            // example, with only READ_PHONE_STATE denied the request array holds that single
            // entry.
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                // The context is cast to Activity because requestPermissions needs one. 257 is the
                // request code that the Activity's result handler receives, and this class does
                // not read that result.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        permissions.toArray(new String[0]),
                        257);
                return false;
            }
        }
        return true;
    }

    // notifyJs******************************************************************************************
    private void callbackParam(UniJSCallback callback, int code, String msg) {
        // Parameter errors reach JS as {code, msg} with no status key, through a one-shot invoke.
        // Their shape matches callbackFail, so only the code value tells them apart.
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", msg);
        callback.invoke(ret);
        return;
    }
    private void callbackParam(UniJSCallback callback, String msg) {
        // Callers without a code get 110. Every missing-key and isAuth rejection in this class
        // carries it, except the key checks in cancel, accept and reject.
        callbackParam(callback, 110, msg);
    }
    private void callbackSucc(UniJSCallback callback, Boolean status) {
        // Success results are {status: value}, sent with invoke, so the callback is not kept alive
        // after it.
        JSONObject ret = new JSONObject();
        ret.put("status", status);
        callback.invoke(ret);
        return;
    }
    private void callbackSucc(UniJSCallback callback) {
        callbackSucc(callback, true);
    }
    private void callbackFail(UniJSCallback callback, int code, String msg) {
        // Failures take the {code, msg} shape; SDK errors pass the SDK's own code through.
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("msg", msg);
        callback.invoke(ret);
        return;
    }
    private void callbackFail(UniJSCallback callback, String msg) {
        // Callers without a code get 911, used for init failure, UTF-8 encoding errors and the key
        // checks in cancel, accept and reject.
        callbackFail(callback,  911, msg);
    }
}
