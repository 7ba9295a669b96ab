package com.garviren.tencentmlvb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import java.util.List;

/**
 * Singleton that turns IM SDK users, group members, change records and relation-chain results into
 * fastjson values for the JS side. It also maps the JS side's indices to SDK constants, with -1 for
 * unknown input.
 */
public class RYSimpleIMDataModel {
    public static RYSimpleIMDataModel instance = null;

    private String path = "";   // 媒体文档目录

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static RYSimpleIMDataModel getInstance() {
        if (instance == null) {
            instance = new RYSimpleIMDataModel();
        }
        return instance;
    }

    /**
     * Keeps the media document directory given to init.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 0..4 give NONE, DEBUG, INFO, WARN and ERROR.
     */
    public int hyLogLevel(int logLevel) {
        int level = -1;
        switch (logLevel) {
            case 0:
                level = V2TIMSDKConfig.V2TIM_LOG_NONE;
                break;
            case 1:
                level = V2TIMSDKConfig.V2TIM_LOG_DEBUG;
                break;
            case 2:
                level = V2TIMSDKConfig.V2TIM_LOG_INFO;
                break;
            case 3:
                level = V2TIMSDKConfig.V2TIM_LOG_WARN;
                break;
            case 4:
                level = V2TIMSDKConfig.V2TIM_LOG_ERROR;
                break;
        }
        return level;
    }

    /**
     * The reverse direction: LOGINED, LOGINING and LOGOUT give 0, 1 and 2.
     */
    public int jsLoginStatus(int loginStatus) {
        int status = -1;
        switch (loginStatus) {
            case V2TIMManager.V2TIM_STATUS_LOGINED:
                status = 0;
                break;
            case V2TIMManager.V2TIM_STATUS_LOGINING:
                status = 1;
                break;
            case V2TIMManager.V2TIM_STATUS_LOGOUT:
                status = 2;
                break;
        }
        return status;
    }

    /**
     * 0..3 give DEFAULT, HIGH, NORMAL and LOW.
     */
    public int hyMessagePriority(int priority) {
        int actual = -1;
        switch (priority) {
            case 0:
                actual = V2TIMMessage.V2TIM_PRIORITY_DEFAULT;
                break;
            case 1:
                actual = V2TIMMessage.V2TIM_PRIORITY_HIGH;
                break;
            case 2:
                actual = V2TIMMessage.V2TIM_PRIORITY_NORMAL;
                break;
            case 3:
                actual = V2TIMMessage.V2TIM_PRIORITY_LOW;
                break;
        }
        return actual;
    }

    /**
     * 0..4 give INVITE, CANCEL_INVITE, ACCEPT_INVITE, REJECT_INVITE and INVITE_TIMEOUT.
     */
    public int hySingalingActionType(int actionType) {
        int type = -1;
        switch (actionType) {
            case 0:
                type = V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_INVITE;
                break;
            case 1:
                type = V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_CANCEL_INVITE;
                break;
            case 2:
                type = V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_ACCEPT_INVITE;
                break;
            case 3:
                type = V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_REJECT_INVITE;
                break;
            case 4:
                type = V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_INVITE_TIMEOUT;
                break;
        }
        return type;
    }

    /**
     * 0, 1 and 2 give FORBID, AUTH and ANY.
     */
    public int hyGroupAddOpt(int groupAddOpt) {
        int opt = -1;
        switch (groupAddOpt) {
            case 0:
                opt = V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID;
                break;
            case 1:
                opt = V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH;
                break;
            case 2:
                opt = V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY;
                break;
        }
        return opt;
    }

    /**
     * 0, 1 and 2 give MEMBER, ADMIN and OWNER, so a missing role (0) makes a plain member.
     */
    public int hyGroupMemberRole(int role) {
        int actual = -1;
        switch (role) {
            case 0:
                actual = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
                break;
            case 1:
                actual = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
                break;
            case 2:
                actual = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
                break;
        }
        return actual;
    }

    /**
     * 0, 1 and 2 give UNKNOWN, MALE and FEMALE.
     */
    public int hyGender(int gender) {
        int actual = -1;
        switch (gender) {
            case 0:
                actual = V2TIMUserFullInfo.V2TIM_GENDER_UNKNOWN;
                break;
            case 1:
                actual = V2TIMUserFullInfo.V2TIM_GENDER_MALE;
                break;
            case 2:
                actual = V2TIMUserFullInfo.V2TIM_GENDER_FEMALE;
                break;
        }
        return actual;
    }

    /**
     * 0, 1 and 2 give ALLOW_ANY, NEED_CONFIRM and DENY_ANY.
     */
    public int hyFriendAllowType(int allowType) {
        int actual = -1;
        switch (allowType) {
            case 0:
                actual = V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY;
                break;
            case 1:
                actual = V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM;
                break;
            case 2:
                actual = V2TIMUserFullInfo.V2TIM_FRIEND_DENY_ANY;
                break;
        }
        return actual;
    }

    /**
     * A null user gives an empty object. The SDK's "ID" becomes "Id" in the keys.
     */
    public JSONObject jsUserInfo(V2TIMUserInfo userInfo) {
        JSONObject jsonObject = new JSONObject();
        if (userInfo == null) return jsonObject;

        jsonObject.put("userId", userInfo.getUserID());
        jsonObject.put("nickName", userInfo.getNickName());
        jsonObject.put("faceUrl", userInfo.getFaceUrl());

        return jsonObject;
    }

    /**
     * The jsUserInfo keys plus selfSignature, gender and allowType (SDK values, which equal the JS
     * indices of hyGender and hyFriendAllowType). A null profile gives an empty object.
     */
    public JSONObject jsUserFullInfo(V2TIMUserFullInfo userFullInfo) {
        JSONObject jsonObject = jsUserInfo(userFullInfo);
        if (userFullInfo == null) return jsonObject;

        jsonObject.put("selfSignature", userFullInfo.getSelfSignature());
        jsonObject.put("gender", userFullInfo.getGender());
        jsonObject.put("allowType", userFullInfo.getAllowType());

        return jsonObject;
    }

    /**
     * Keeps the input order. A null list gives an empty array.
     */
    public JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> userFullInfos) {
        JSONArray jsonArray = new JSONArray();
        if (userFullInfos == null) return jsonArray;

        for (V2TIMUserFullInfo userFullInfo : userFullInfos) {
            jsonArray.add(jsUserFullInfo(userFullInfo));
        }

        return jsonArray;
    }

    /**
     * A null member gives an empty object.
     */
    public JSONObject jsGroupMemberInfo(V2TIMGroupMemberInfo memberInfo) {
        JSONObject jsonObject = new JSONObject();
        if (memberInfo == null) return jsonObject;

        jsonObject.put("userId", memberInfo.getUserID());
        jsonObject.put("nickName", memberInfo.getNickName());
        jsonObject.put("nameCard", memberInfo.getNameCard());
        jsonObject.put("friendRemark", memberInfo.getFriendRemark());
        jsonObject.put("faceUrl", memberInfo.getFaceUrl());

        return jsonObject;
    }

    /**
     * Keeps the input order. A null list gives an empty array.
     */
    public JSONArray jsGroupMemberInfoList(List<V2TIMGroupMemberInfo> memberInfos) {
        JSONArray jsonArray = new JSONArray();
        if (memberInfos == null) return jsonArray;

        for (V2TIMGroupMemberInfo memberInfo : memberInfos) {
            jsonArray.add(jsGroupMemberInfo(memberInfo));
        }

        return jsonArray;
    }

    /**
     * One object per change with userId and muteTime (seconds). A null list gives an empty array.
     */
    public JSONArray jsGroupMemberChangeInfoList(List<V2TIMGroupMemberChangeInfo> changeInfos) {
        JSONArray jsonArray = new JSONArray();
        if (changeInfos == null) return jsonArray;

        for (V2TIMGroupMemberChangeInfo changeInfo : changeInfos) {
            JSONObject jsonObject = new JSONObject();
            if (changeInfo != null) {
                jsonObject.put("userId", changeInfo.getUserID());
                jsonObject.put("muteTime", changeInfo.getMuteTime());
            }
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * One object per change with the SDK's change type, key and value. A null list gives an empty
     * array.
     */
    public JSONArray jsGroupChangeInfoList(List<V2TIMGroupChangeInfo> changeInfos) {
        JSONArray jsonArray = new JSONArray();
        if (changeInfos == null) return jsonArray;

        for (V2TIMGroupChangeInfo changeInfo : changeInfos) {
            JSONObject jsonObject = new JSONObject();
            if (changeInfo != null) {
                jsonObject.put("type", changeInfo.getType());
                jsonObject.put("key", changeInfo.getKey());
                jsonObject.put("value", changeInfo.getValue());
            }
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * One object per user with userId, resultCode (0 is success) and resultInfo. A null list gives
     * an empty array.
     */
    public JSONArray jsFriendOperationResultList(List<V2TIMFriendOperationResult> results) {
        JSONArray jsonArray = new JSONArray();
        if (results == null) return jsonArray;

        for (V2TIMFriendOperationResult result : results) {
            JSONObject jsonObject = new JSONObject();
            if (result != null) {
                jsonObject.put("userId", result.getUserID());
                jsonObject.put("resultCode", result.getResultCode());
                jsonObject.put("resultInfo", result.getResultInfo());
            }
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * One object per user with userId, friendRemark and the profile under "userProfile" (the
     * jsUserFullInfo keys). A null list gives an empty array.
     */
    public JSONArray jsFriendInfoList(List<V2TIMFriendInfo> friendInfos) {
        JSONArray jsonArray = new JSONArray();
        if (friendInfos == null) return jsonArray;

        for (V2TIMFriendInfo friendInfo : friendInfos) {
            JSONObject jsonObject = new JSONObject();
            if (friendInfo != null) {
                jsonObject.put("userId", friendInfo.getUserID());
                jsonObject.put("friendRemark", friendInfo.getFriendRemark());
                jsonObject.put("userProfile", jsUserFullInfo(friendInfo.getUserProfile()));
            }
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }
}
