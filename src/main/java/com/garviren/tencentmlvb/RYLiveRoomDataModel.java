/*
 * Converts live-room SDK objects into fastjson objects and arrays for the script layer, and maps
 * its integer codes back to room settings. The list converters call the single-item converters for
 * each element. jsRoomInfo nests a converted audience list inside each room, so a room list
 * becomes an array of room objects, each holding an array of audiences. Null input gives an empty
 * object or array rather than an error, and unknown codes give null or -1. No state is kept beyond
 * the lazily created shared instance.
 */
package com.garviren.tencentmlvb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.AnchorInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.AudienceInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.MLVBCommonDef;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class RYLiveRoomDataModel {
    public static RYLiveRoomDataModel instance = null;

    public static RYLiveRoomDataModel getInstance() {
        if (instance == null) {
            instance = new RYLiveRoomDataModel();
        }
        return instance;
    }

    /**
     * Copies the four anchor fields as they are, so a null field is stored as null rather than as
     * the "" the locals start with. accelerateURL is written under the key "accelerateUrl".
     */
    public JSONObject jsAnchorInfo(AnchorInfo anchorInfo) {
        JSONObject jsonObject = new JSONObject();
        if (anchorInfo == null) return jsonObject;

        String userId = "";
        String userName = "";
        String userAvatar = "";
        String accelerateUrl = "";

        userId = anchorInfo.userID;
        userName = anchorInfo.userName;
        userAvatar = anchorInfo.userAvatar;
        accelerateUrl = anchorInfo.accelerateURL;

        jsonObject.put("userId", userId);
        jsonObject.put("userName", userName);
        jsonObject.put("userAvatar", userAvatar);
        jsonObject.put("accelerateUrl", accelerateUrl);

        return jsonObject;
    }

    /**
     * Follows the same pattern as jsAnchorInfo, with "userInfo" in place of the accelerate
     * address; the fields are copied without substitution.
     */
    public JSONObject jsAudienceInfo(AudienceInfo audienceInfo) {
        JSONObject jsonObject = new JSONObject();
        if (audienceInfo == null) return jsonObject;

        String userId = "";
        String userName = "";
        String userAvatar = "";
        String userInfo = "";

        userId = audienceInfo.userID;
        userName = audienceInfo.userName;
        userAvatar = audienceInfo.userAvatar;
        userInfo = audienceInfo.userInfo;

        jsonObject.put("userId", userId);
        jsonObject.put("userName", userName);
        jsonObject.put("userAvatar", userAvatar);
        jsonObject.put("userInfo", userInfo);

        return jsonObject;
    }

    /**
     * Null or empty input gives an empty array. Otherwise each element becomes one object, in list
     * order, and a null element becomes an empty object through jsAudienceInfo.
     */
    public JSONArray jsAudienceInfoList(ArrayList<AudienceInfo> audienceInfos) {
        JSONArray jsonArray = new JSONArray();
        if (audienceInfos == null || audienceInfos.size() == 0) return jsonArray;

        for (AudienceInfo audienceInfo : audienceInfos) {
            JSONObject jsonObject = jsAudienceInfo(audienceInfo);
            jsonArray.add(jsonObject);
        }

        return jsonArray;
     }

    /**
     * Writes the avatar under the key "userAvastar", while jsAudienceInfo uses "userAvatar".
     * Changing either key changes what consumers of the JSON read.
     */
    public JSONObject jsAudience(RoomInfo.Audience audience) {
        JSONObject jsonObject = new JSONObject();
        if (audience == null) return jsonObject;

        String userId = "";
        String userName = "";
        String userInfo = "";
        String userAvastar = "";

        userId = audience.userID;
        userName = audience.userName;
        userInfo = audience.userInfo;
        userAvastar = audience.userAvatar;

        jsonObject.put("userId", userId);
        jsonObject.put("userName", userName);
        jsonObject.put("userInfo", userInfo);
        jsonObject.put("userAvastar", userAvastar);

        return jsonObject;
    }

    /**
     * Only null is checked here; an empty list loops zero times and gives the same empty array.
     */
    public JSONArray jsAudienceList(List<RoomInfo.Audience> audiences) {
        JSONArray jsonArray = new JSONArray();
        if (audiences == null) return jsonArray;

        for (RoomInfo.Audience audience : audiences) {
            JSONObject jsonObject = jsAudience(audience);
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * The audience list is converted first and stored under "audienceInfoList". audienceCount is
     * copied from the room and is not counted from that list, so the two values can differ.
     */
    public JSONObject jsRoomInfo(RoomInfo roomInfo) {
        JSONObject jsonObject = new JSONObject();
        if (roomInfo == null) return jsonObject;

        JSONArray audienceInfoList = jsAudienceList(roomInfo.audiences);

        String roomId = "";
        String roomName = "";
        String roomInfoStr = "";
        String roomCreator = "";
        Integer audienceCount = 0;
        String custom = "";
        String mixedPlayUrl = "";

        roomId = roomInfo.roomID;
        roomName = roomInfo.roomName;
        roomInfoStr = roomInfo.roomInfo;
        roomCreator = roomInfo.roomCreator;
        audienceCount = roomInfo.audienceCount;
        custom = roomInfo.custom;
        mixedPlayUrl = roomInfo.mixedPlayURL;

        jsonObject.put("roomId", roomId);
        jsonObject.put("roomName", roomName);
        jsonObject.put("roomInfo", roomInfoStr);
        jsonObject.put("roomCreator", roomCreator);
        jsonObject.put("audienceCount", audienceCount);
        jsonObject.put("audienceInfoList", audienceInfoList);
        jsonObject.put("custom", custom);
        jsonObject.put("mixedPlayUrl", mixedPlayUrl);

        return jsonObject;
    }

    /**
     * Walks the list by index so rooms keep their order, converting each one through jsRoomInfo.
     */
    public JSONArray jsRoomInfoList(ArrayList<RoomInfo> roomInfoList) {
        JSONArray jsonArray = new JSONArray();
        if (roomInfoList == null || roomInfoList.size() == 0) return jsonArray;

        for (int i = 0; i < roomInfoList.size(); i ++) {
            RoomInfo roomInfo = roomInfoList.get(i);
            JSONObject jsonObject = jsRoomInfo(roomInfo);
            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Codes 0, 1 and 2 select SET, INC and DEC; any other code gives null, which the caller must
     * handle.
     */
    public MLVBCommonDef.CustomFieldOp hyCustomFieldOp(int customFieldOp) {
        MLVBCommonDef.CustomFieldOp op = null;
        switch (customFieldOp) {
            case 0:
                op = MLVBCommonDef.CustomFieldOp.SET;
                break;
            case 1:
                op = MLVBCommonDef.CustomFieldOp.INC;
                break;
            case 2:
                op = MLVBCommonDef.CustomFieldOp.DEC;
                break;
        }
        return op;
    }

    /**
     * Code 0 becomes 3, while 1 and 2 pass through; the pusher model maps 2 to 3 instead. Other
     * codes give -1.
     */
    public int hyBeautyStyle(int beautyStyle) {
        int fwBeautyStyle = -1;

        switch (beautyStyle) {
            case 0:
                fwBeautyStyle = 3;
                break;
            case 1:
                fwBeautyStyle = 1;
                break;
            case 2:
                fwBeautyStyle = 2;
                break;
        }

        return fwBeautyStyle;
    }

    /**
     * Returns the index times 90 degrees; for example, 3 gives 270. Indexes outside 0 to 3 give
     * -1.
     */
    public int hyRenderRotation(int orientation) {
        int rotation = -1;
        switch (orientation) {
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = 90;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 270;
                break;
        }
        return rotation;
    }

    /**
     * Codes 0 to 6 pass through as plain ints, whereas the pusher model returns an enum constant
     * for the same range. Other codes give -1.
     */
    public int hyReverbType(int reverbType) {
        int reverb = -1;
        switch (reverbType) {
            case 0:
                reverb = 0;
                break;
            case 1:
                reverb = 1;
                break;
            case 2:
                reverb = 2;
                break;
            case 3:
                reverb = 3;
                break;
            case 4:
                reverb = 4;
                break;
            case 5:
                reverb = 5;
                break;
            case 6:
                reverb = 6;
                break;
        }
        return reverb;
    }

    /**
     * Codes 0 to 11 pass through unchanged; any other code, such as 12, gives -1.
     */
    public int hyVoiceChangerType(int voiceChangerType) {
        int changer = -1;
        switch (voiceChangerType) {
            case 0:
                changer = 0;
                break;
            case 1:
                changer = 1;
                break;
            case 2:
                changer = 2;
                break;
            case 3:
                changer = 3;
                break;
            case 4:
                changer = 4;
                break;
            case 5:
                changer = 5;
                break;
            case 6:
                changer = 6;
                break;
            case 7:
                changer = 7;
                break;
            case 8:
                changer = 8;
                break;
            case 9:
                changer = 9;
                break;
            case 10:
                changer = 10;
                break;
            case 11:
                changer = 11;
                break;
        }
        return changer;
    }
}
