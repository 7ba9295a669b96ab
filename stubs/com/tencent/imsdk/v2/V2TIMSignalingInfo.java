/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2; its native libraries and servers are out of reach here): an invitation as signaling records it. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has setters only, whereas the SDK class also has getters, so no value set here can be
 * read back through this class.
 */
public class V2TIMSignalingInfo {
    public static final int SIGNALING_ACTION_TYPE_INVITE = 1;
    public static final int SIGNALING_ACTION_TYPE_CANCEL_INVITE = 2;
    public static final int SIGNALING_ACTION_TYPE_ACCEPT_INVITE = 3;
    public static final int SIGNALING_ACTION_TYPE_REJECT_INVITE = 4;
    public static final int SIGNALING_ACTION_TYPE_INVITE_TIMEOUT = 5;

    String inviteID;
    String inviter;
    String groupID;
    List<String> inviteeList = new ArrayList<>();
    String data;
    int timeout;
    int businessID;
    int actionType;

    public void setInviteID(String inviteID) {
        this.inviteID = inviteID;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setInviteeList(List<String> inviteeList) {
        this.inviteeList = new ArrayList<>(inviteeList);
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setBusinessID(int businessID) {
        this.businessID = businessID;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
