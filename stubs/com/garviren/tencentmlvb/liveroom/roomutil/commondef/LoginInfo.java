/* Stand-in for Tencent's LiveRoom component (not served by any registry): who logs in to the room service. */
package com.garviren.tencentmlvb.liveroom.roomutil.commondef;

public class LoginInfo {
    public int sdkAppID;
    public String userID;
    public String userName;
    public String userAvatar;
    public String userSig;
}
