/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2; its native libraries and servers are out of reach here): a group's profile. */
package com.tencent.imsdk.v2;

/**
 * This stub has setters only, unlike the SDK class, whose fields can also be read back through
 * getters.
 */
public class V2TIMGroupInfo {
    public static final int V2TIM_GROUP_ADD_FORBID = 0;
    public static final int V2TIM_GROUP_ADD_AUTH = 1;
    public static final int V2TIM_GROUP_ADD_ANY = 2;

    String groupID;
    String groupType;
    String groupName;
    String notification;
    String introduction;
    String faceUrl;
    boolean allMuted;
    int groupAddOpt = V2TIM_GROUP_ADD_ANY;

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
    }

    public void setGroupAddOpt(int groupAddOpt) {
        this.groupAddOpt = groupAddOpt;
    }
}
