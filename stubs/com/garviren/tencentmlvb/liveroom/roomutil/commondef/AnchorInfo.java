/* Stand-in for Tencent's LiveRoom component (not served by any registry): an anchor of a room. */
package com.garviren.tencentmlvb.liveroom.roomutil.commondef;

public class AnchorInfo {
    public String userID;
    public String userName;
    public String userAvatar;
    public String accelerateURL;
}
