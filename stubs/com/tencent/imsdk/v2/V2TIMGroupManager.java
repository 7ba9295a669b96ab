/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2; its native libraries and servers are out of reach here): group management. */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {
    /** Creates a group from a full profile, with the members named (null for none) beside its owner. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        V2TIMManager.getInstance().createGroup(info, memberList, callback);
    }
}
