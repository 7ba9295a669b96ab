/* Stand-in for Tencent's LiveRoom component (not served by any registry): a viewer of a room. */
package com.garviren.tencentmlvb.liveroom.roomutil.commondef;

public class AudienceInfo {
    public String userID;
    public String userName;
    public String userAvatar;
    /** The viewer's profile as JSON text. */
    public String userInfo;
}
