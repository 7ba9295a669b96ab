/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2; its native libraries and servers are out of reach here): signaling; the service keeps each open invitation until it is answered by every invitee, cancelled or timed out. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMSignalingManager {
    static final int ERR_INVALID_INVITE_ID = 8010;
    static final int ERR_NO_PERMISSION = 8011;

    /** Open invitations; inviteeList holds the invitees who have not answered yet. */
    private static final Map<String, V2TIMSignalingInfo> invitations = new HashMap<>();
    private final List<V2TIMSignalingListener> listeners = new CopyOnWriteArrayList<>();

    public void addSignalingListener(V2TIMSignalingListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSignalingListener(V2TIMSignalingListener listener) {
        listeners.remove(listener);
    }

    public String invite(String invitee, String data, int timeoutSeconds, V2TIMCallback callback) {
        return send(null, invitee == null ? null : Collections.singletonList(invitee), data, timeoutSeconds, callback);
    }

    /** Only a member of an existing group invites in it. */
    public String inviteInGroup(String groupID, List<String> inviteeList, String data, int timeoutSeconds, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        if (im.refused(callback)) return null;
        V2TIMManager.Group group = V2TIMManager.groups.get(groupID);
        if (group == null) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_GROUP_NOT_FOUND, "group not found");
            return null;
        }
        if (!group.members.containsKey(im.loginUser)) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_GROUP_NO_PERMISSION, "not a member of the group");
            return null;
        }
        return send(groupID, inviteeList, data, timeoutSeconds, callback);
    }

    /** Invitees signed in here get the invitation; after a positive timeout the unanswered ones time out. */
    private String send(String groupID, List<String> inviteeList, String data, int timeoutSeconds, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        if (im.refused(callback)) return null;
        if (inviteeList == null || inviteeList.isEmpty() || inviteeList.contains(null) || timeoutSeconds < 0) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "invalid invitees or timeout");
            return null;
        }
        V2TIMSignalingInfo info = new V2TIMSignalingInfo();
        info.setInviteID(V2TIMManager.newId("invite-"));
        info.setInviter(im.loginUser);
        info.setGroupID(groupID);
        info.setInviteeList(inviteeList);
        info.setData(data);
        info.setTimeout(timeoutSeconds);
        info.setActionType(V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_INVITE);
        invitations.put(info.inviteID, info);
        List<String> invitees = new ArrayList<>(inviteeList);
        String me = im.loginUser;
        V2TIMManager.post(callback::onSuccess);
        // Only listeners in this process hear of the new invitation, and only when the signed-in
        // user is among the invitees; the SDK itself delivers an invitation through its servers to
        // invitees signed in on other devices.
        if (invitees.contains(me)) {
            for (V2TIMSignalingListener l : listeners) {
                V2TIMManager.post(() -> l.onReceiveNewInvitation(info.inviteID, info.inviter, groupID, invitees, data));
            }
        }
        if (timeoutSeconds > 0) {
            V2TIMManager.postDelayed(() -> {
                if (invitations.get(info.inviteID) != info) return;
                invitations.remove(info.inviteID);
                String now = im.loginUser;
                if (now != null && (now.equals(info.inviter) || info.inviteeList.contains(now))) {
                    for (V2TIMSignalingListener l : listeners) l.onInvitationTimeout(info.inviteID, new ArrayList<>(info.inviteeList));
                }
            }, timeoutSeconds * 1000L);
        }
        return info.inviteID;
    }

    /** Only the inviter cancels; invitees still waiting and signed in here are told. */
    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        V2TIMSignalingInfo info = open(inviteID, callback);
        if (info == null) return;
        String me = V2TIMManager.getInstance().loginUser;
        if (!me.equals(info.inviter)) {
            V2TIMManager.fail(callback, ERR_NO_PERMISSION, "only the inviter can cancel");
            return;
        }
        invitations.remove(inviteID);
        V2TIMManager.post(callback::onSuccess);
        // The cancellation is likewise told only here, and only when the inviter is also an
        // invitee, where the SDK tells the waiting invitees on their own devices.
        if (info.inviteeList.contains(me)) {
            for (V2TIMSignalingListener l : listeners) V2TIMManager.post(() -> l.onInvitationCancelled(inviteID, info.inviter, data));
        }
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, true, callback);
    }

    public void reject(String inviteID, String data, V2TIMCallback callback) {
        answer(inviteID, data, false, callback);
    }

    /** Only an invitee still waiting answers; the inviter, when signed in here, is told. */
    private void answer(String inviteID, String data, boolean accept, V2TIMCallback callback) {
        V2TIMSignalingInfo info = open(inviteID, callback);
        if (info == null) return;
        String me = V2TIMManager.getInstance().loginUser;
        if (!info.inviteeList.remove(me)) {
            V2TIMManager.fail(callback, ERR_NO_PERMISSION, "not an invitee waiting for an answer");
            return;
        }
        if (info.inviteeList.isEmpty()) invitations.remove(inviteID);
        V2TIMManager.post(callback::onSuccess);
        // An answer reaches listeners only when the answering user is also the inviter, signed in
        // here; the SDK passes it through its servers to an inviter on another device.
        if (me.equals(info.inviter)) {
            for (V2TIMSignalingListener l : listeners) {
                V2TIMManager.post(() -> {
                    if (accept) l.onInviteeAccepted(inviteID, me, data);
                    else l.onInviteeRejected(inviteID, me, data);
                });
            }
        }
    }

    /** Records an invitation seen elsewhere: an invite opens it, any other action ends it. */
    public void addInvitedSignaling(V2TIMSignalingInfo info, V2TIMCallback callback) {
        if (V2TIMManager.getInstance().refused(callback)) return;
        if (info == null || info.inviteID == null || info.inviter == null || info.actionType < V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_INVITE
                || info.actionType > V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_INVITE_TIMEOUT) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "invalid signaling info");
            return;
        }
        if (info.actionType == V2TIMSignalingInfo.SIGNALING_ACTION_TYPE_INVITE) invitations.put(info.inviteID, info);
        else invitations.remove(info.inviteID);
        V2TIMManager.post(callback::onSuccess);
    }

    private static V2TIMSignalingInfo open(String inviteID, V2TIMCallback callback) {
        if (V2TIMManager.getInstance().refused(callback)) return null;
        V2TIMSignalingInfo info = invitations.get(inviteID);
        if (info == null) V2TIMManager.fail(callback, ERR_INVALID_INVITE_ID, "no such invitation");
        return info;
    }
}
