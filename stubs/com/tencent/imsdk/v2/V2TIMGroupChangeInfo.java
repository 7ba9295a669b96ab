/* Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2; its native libraries and servers are out of reach here): a change to a group's profile. */
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
    int type;
    String key;
    String value;

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
