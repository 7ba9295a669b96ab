/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2; its native libraries and servers are out of reach here): the relation chain's blacklist, kept per user on the service. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Blacklists live in one static map keyed by the signed-in user's ID, so they last only as long as
 * the process, unlike the SDK, which keeps them on its server.
 */
public class V2TIMFriendshipManager {
    private static final Map<String, Set<String>> blackLists = new HashMap<>();

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        change(userIDList, true, callback);
    }

    /** A user not on the list gets its own result code; the others are taken off. */
    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        change(userIDList, false, callback);
    }

    private void change(List<String> userIDList, boolean add, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        if (im.refused(callback)) return;
        if (userIDList == null || userIDList.isEmpty()) {
            V2TIMManager.fail(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "no user ids");
            return;
        }
        Set<String> list = blackLists.computeIfAbsent(im.loginUser, k -> new LinkedHashSet<>());
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String id : userIDList) {
            boolean done = true;
            if (add) list.add(id);
            else done = list.remove(id);
            results.add(new V2TIMFriendOperationResult(id, done ? 0 : V2TIMManager.ERR_INVALID_PARAMETERS, done ? "" : "not on the blacklist"));
        }
        V2TIMManager.post(() -> callback.onSuccess(results));
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        if (im.refused(callback)) return;
        List<V2TIMFriendInfo> infos = new ArrayList<>();
        for (String id : blackLists.getOrDefault(im.loginUser, new LinkedHashSet<>())) {
            V2TIMUserFullInfo profile = V2TIMManager.profiles.get(id);
            if (profile == null) {
                profile = new V2TIMUserFullInfo();
                profile.userID = id;
            }
            infos.add(new V2TIMFriendInfo(id, "", profile.copy()));
        }
        V2TIMManager.post(() -> callback.onSuccess(infos));
    }
}
