/* Stand-in for Tencent's LiveRoom component (not served by any registry): a room as the room list gives it. */
package com.garviren.tencentmlvb.liveroom.roomutil.commondef;

import java.util.List;

public class RoomInfo {
    public String roomID;
    public String roomName;
    public String roomInfo;
    public String roomCreator;
    public Integer audienceCount;
    public List<Audience> audiences;
    /** The room's custom values as JSON text. */
    public String custom;
    public String mixedPlayURL;

    public static class Audience {
        public String userID;
        public String userName;
        public String userAvatar;
        public String userInfo;
    }
}
