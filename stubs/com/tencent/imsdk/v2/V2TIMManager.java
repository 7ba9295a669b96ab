/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2; its native libraries and servers are out of reach here):
 * the SDK's entry and, in memory for the whole process, the sign-in and chat service behind it. Results and events
 * reach their callbacks and listeners on the main looper, as the SDK delivers them.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The whole service runs in memory inside this process, so this client is the only one connected:
 * messages and group events reach only the user signed in here, never other users as they would
 * through the SDK's servers.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;
    public static final String GROUP_TYPE_WORK = "Work";
    public static final String GROUP_TYPE_PUBLIC = "Public";
    public static final String GROUP_TYPE_MEETING = "Meeting";
    public static final String GROUP_TYPE_AVCHATROOM = "AVChatRoom";

    // The SDK's and service's error codes for what this stand-in refuses.
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_USER_SIG_INVALID = 70003;
    static final int ERR_GROUP_NO_PERMISSION = 10007;
    static final int ERR_GROUP_OWNER_CANNOT_QUIT = 10009;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_GROUP_ALREADY_MEMBER = 10013;
    static final int ERR_GROUP_ID_USED = 10025;

    /** A group on the service: its profile and its members with their roles, in joining order. */
    static final class Group {
        final V2TIMGroupInfo info;
        final Map<String, Integer> members = new LinkedHashMap<>();

        Group(V2TIMGroupInfo info) {
            this.info = info;
        }
    }

    // The service: accounts (created on first login) and groups.
    static final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    static final Map<String, Group> groups = new HashMap<>();
    private static long nextId = 1000;

    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();
    private static final V2TIMSignalingManager signalingManager = new V2TIMSignalingManager();
    private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();

    // This client.
    private boolean initialized;
    String loginUser;
    private V2TIMSDKListener sdkListener;
    private V2TIMGroupListener groupListener;
    private final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return signalingManager;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return friendshipManager;
    }

    /** Fails for an sdkAppId that is not positive; otherwise connects and reports it to the listener. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID <= 0) {
            return false;
        }
        initialized = true;
        sdkListener = listener;
        if (listener != null) {
            // Both connection events are posted at once with no network behind them, unlike the
            // SDK, which reports them as its link to the server is made or fails; onConnectFailed
            // never fires here.
            post(listener::onConnecting);
            post(listener::onConnectSuccess);
        }
        return true;
    }

    public void unInitSDK() {
        initialized = false;
        loginUser = null;
        sdkListener = null;
    }

    /** The service checks no signature (it holds no key); it only wants one. A new user gets an empty profile. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            fail(callback, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
        } else if (userID == null || userID.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "invalid userID");
        } else if (userSig == null || userSig.isEmpty()) {
            fail(callback, ERR_USER_SIG_INVALID, "invalid userSig");
        } else {
            loginUser = userID;
            if (!profiles.containsKey(userID)) {
                V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
                profile.userID = userID;
                profiles.put(userID, profile);
            }
            post(callback::onSuccess);
        }
    }

    public void logout(V2TIMCallback callback) {
        if (refused(callback)) return;
        loginUser = null;
        post(callback::onSuccess);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        // LOGINING is never returned here because login finishes at once, whereas the SDK reports
        // it while a login is under way.
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !simpleMsgListeners.contains(listener)) simpleMsgListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.remove(listener);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return sendC2C(text, null, userID, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return sendC2C(null, customData, userID, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return sendGroup(text, null, groupID, priority, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return sendGroup(null, customData, groupID, priority, callback);
    }

    /** The service routes the message to its receiver, which gets it when that is the user signed in here. */
    private String sendC2C(String text, byte[] data, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        if (refused(callback)) return null;
        if (userID == null || userID.isEmpty() || text == null && data == null) {
            fail(callback, ERR_INVALID_PARAMETERS, "invalid receiver or content");
            return null;
        }
        V2TIMMessage message = new V2TIMMessage(newId("msg-"));
        V2TIMUserFullInfo profile = profiles.get(loginUser);
        V2TIMUserInfo sender = new V2TIMUserInfo();
        sender.userID = loginUser;
        sender.nickName = profile.nickName;
        sender.faceUrl = profile.faceUrl;
        post(() -> callback.onSuccess(message));
        // A message to any other user is still acknowledged as sent but reaches no listener, since
        // no client of that user exists in this process.
        if (userID.equals(loginUser)) {
            for (V2TIMSimpleMsgListener l : simpleMsgListeners) {
                post(() -> {
                    if (text != null) l.onRecvC2CTextMessage(message.msgID, sender, text);
                    else l.onRecvC2CCustomMessage(message.msgID, sender, data);
                });
            }
        }
        return message.msgID;
    }

    /** Only members may send; every member signed in here gets the message, the sender too. */
    private String sendGroup(String text, byte[] data, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        if (refused(callback)) return null;
        Group group = groups.get(groupID);
        if (priority < V2TIMMessage.V2TIM_PRIORITY_DEFAULT || priority > V2TIMMessage.V2TIM_PRIORITY_LOW || text == null && data == null) {
            fail(callback, ERR_INVALID_PARAMETERS, "invalid priority or content");
            return null;
        }
        if (group == null) {
            fail(callback, ERR_GROUP_NOT_FOUND, "group not found");
            return null;
        }
        if (!group.members.containsKey(loginUser)) {
            fail(callback, ERR_GROUP_NO_PERMISSION, "not a member of the group");
            return null;
        }
        V2TIMMessage message = new V2TIMMessage(newId("msg-"));
        V2TIMGroupMemberInfo sender = member(group, loginUser);
        post(() -> callback.onSuccess(message));
        for (V2TIMSimpleMsgListener l : simpleMsgListeners) {
            post(() -> {
                if (text != null) l.onRecvGroupTextMessage(message.msgID, groupID, sender, text);
                else l.onRecvGroupCustomMessage(message.msgID, groupID, sender, data);
            });
        }
        return message.msgID;
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        groupListener = listener;
    }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType(groupType);
        info.setGroupID(groupID);
        info.setGroupName(groupName);
        createGroup(info, null, callback);
    }

    /** The signed-in user becomes the owner; a group without an id gets a generated one. */
    void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        if (refused(callback)) return;
        boolean validRoles = true;
        if (memberList != null) {
            for (V2TIMCreateGroupMemberInfo m : memberList) {
                validRoles &= m.userID != null && (m.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER
                        || m.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN);
            }
        }
        if (!java.util.Arrays.asList(GROUP_TYPE_WORK, GROUP_TYPE_PUBLIC, GROUP_TYPE_MEETING, GROUP_TYPE_AVCHATROOM).contains(info.groupType)
                || info.groupName == null || info.groupName.isEmpty() || !validRoles
                || info.groupAddOpt < V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID || info.groupAddOpt > V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY) {
            fail(callback, ERR_INVALID_PARAMETERS, "invalid group type, name, add option or member");
            return;
        }
        if (info.groupID != null && !info.groupID.isEmpty() && groups.containsKey(info.groupID)) {
            fail(callback, ERR_GROUP_ID_USED, "group id already used");
            return;
        }
        if (info.groupID == null || info.groupID.isEmpty()) {
            info.groupID = newId("@TGS#");
        }
        Group group = new Group(info);
        group.members.put(loginUser, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER);
        if (memberList != null) {
            for (V2TIMCreateGroupMemberInfo m : memberList) group.members.putIfAbsent(m.userID, m.role);
        }
        groups.put(info.groupID, group);
        String id = info.groupID;
        post(() -> callback.onSuccess(id));
        groupEvent(l -> l.onGroupCreated(id));
    }

    /** Joins at once unless the group forbids joining. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (refused(callback)) return;
        Group group = groups.get(groupID);
        if (group == null) {
            fail(callback, ERR_GROUP_NOT_FOUND, "group not found");
        } else if (group.members.containsKey(loginUser)) {
            fail(callback, ERR_GROUP_ALREADY_MEMBER, "already a member of the group");
        } else if (group.info.groupAddOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID) {
            fail(callback, ERR_GROUP_NO_PERMISSION, "the group forbids joining");
        } else {
            group.members.put(loginUser, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            List<V2TIMGroupMemberInfo> entered = Collections.singletonList(member(group, loginUser));
            post(callback::onSuccess);
            groupEvent(l -> l.onMemberEnter(groupID, entered));
        }
    }

    /** The owner can't quit; the owner dismisses. */
    public void quitGroup(String groupID, V2TIMCallback callback) {
        if (refused(callback)) return;
        Group group = groups.get(groupID);
        if (group == null) {
            fail(callback, ERR_GROUP_NOT_FOUND, "group not found");
        } else if (!group.members.containsKey(loginUser)) {
            fail(callback, ERR_GROUP_NO_PERMISSION, "not a member of the group");
        } else if (group.members.get(loginUser) == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) {
            fail(callback, ERR_GROUP_OWNER_CANNOT_QUIT, "the owner can't quit the group");
        } else {
            group.members.remove(loginUser);
            post(callback::onSuccess);
            groupEvent(l -> l.onQuitFromGroup(groupID));
        }
    }

    /** Only the owner dismisses; every member signed in here is told. */
    public void dismissGroup(String groupID, V2TIMCallback callback) {
        if (refused(callback)) return;
        Group group = groups.get(groupID);
        if (group == null) {
            fail(callback, ERR_GROUP_NOT_FOUND, "group not found");
        } else if (!Integer.valueOf(V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER).equals(group.members.get(loginUser))) {
            fail(callback, ERR_GROUP_NO_PERMISSION, "only the owner can dismiss the group");
        } else {
            V2TIMGroupMemberInfo owner = member(group, loginUser);
            groups.remove(groupID);
            post(callback::onSuccess);
            groupEvent(l -> l.onGroupDismissed(groupID, owner));
        }
    }

    /** The profiles of the known users among those asked for, in the order asked. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (refused(callback)) return;
        if (userIDList == null || userIDList.isEmpty()) {
            fail(callback, ERR_INVALID_PARAMETERS, "no user ids");
            return;
        }
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            if (profiles.containsKey(id)) list.add(profiles.get(id).copy());
        }
        post(() -> callback.onSuccess(list));
    }

    /** Sets the fields given on the signed-in user's profile and reports the new profile to the SDK listener. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (refused(callback)) return;
        if (info.gender != null && (info.gender < V2TIMUserFullInfo.V2TIM_GENDER_UNKNOWN || info.gender > V2TIMUserFullInfo.V2TIM_GENDER_FEMALE)
                || info.allowType != null && (info.allowType < V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY || info.allowType > V2TIMUserFullInfo.V2TIM_FRIEND_DENY_ANY)) {
            fail(callback, ERR_INVALID_PARAMETERS, "invalid gender or allow type");
            return;
        }
        V2TIMUserFullInfo profile = profiles.get(loginUser);
        if (info.nickName != null) profile.nickName = info.nickName;
        if (info.faceUrl != null) profile.faceUrl = info.faceUrl;
        if (info.selfSignature != null) profile.selfSignature = info.selfSignature;
        if (info.gender != null) profile.gender = info.gender;
        if (info.allowType != null) profile.allowType = info.allowType;
        V2TIMUserFullInfo updated = profile.copy();
        V2TIMSDKListener listener = sdkListener;
        post(callback::onSuccess);
        if (listener != null) post(() -> listener.onSelfInfoUpdated(updated));
    }

    // ---- shared by the managers ----

    /** Refuses (on the callback, a V2TIMCallback or V2TIMValueCallback) before init or login. */
    boolean refused(Object callback) {
        if (!initialized) {
            fail(callback, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            return true;
        }
        if (loginUser == null) {
            fail(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return true;
        }
        return false;
    }

    static void fail(Object callback, int code, String desc) {
        if (callback instanceof V2TIMCallback) {
            post(() -> ((V2TIMCallback) callback).onError(code, desc));
        } else if (callback instanceof V2TIMValueCallback) {
            post(() -> ((V2TIMValueCallback<?>) callback).onError(code, desc));
        }
    }

    static void post(Runnable r) {
        postDelayed(r, 0);
    }

    static void postDelayed(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    static synchronized String newId(String prefix) {
        return prefix + (++nextId);
    }

    interface GroupEvent {
        void on(V2TIMGroupListener l);
    }

    private void groupEvent(GroupEvent event) {
        V2TIMGroupListener l = groupListener;
        if (l != null) post(() -> event.on(l));
    }

    /** The member as group events and group messages show it. */
    static V2TIMGroupMemberInfo member(Group group, String userID) {
        V2TIMGroupMemberFullInfo m = new V2TIMGroupMemberFullInfo();
        V2TIMUserFullInfo profile = profiles.get(userID);
        m.userID = userID;
        m.nickName = profile == null ? null : profile.nickName;
        m.faceUrl = profile == null ? null : profile.faceUrl;
        // Name cards and friend remarks are always empty here because this stub keeps neither,
        // unlike the SDK, which returns the ones set for the member.
        m.nameCard = "";
        m.friendRemark = "";
        Integer role = group.members.get(userID);
        m.role = role == null ? V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_UNDEFINED : role;
        return m;
    }
}
