/* Stand-in for Tencent's LiveRoom component (not served by any registry): its room listener and result callbacks. */
package com.garviren.tencentmlvb.liveroom;

import android.os.Bundle;

import com.garviren.tencentmlvb.liveroom.roomutil.commondef.AnchorInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.AudienceInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.RoomInfo;

import java.util.ArrayList;
import java.util.Map;

/** What the room service tells the user about the room they are in. */
public interface IMLVBLiveRoomListener {
    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onWarning(int warningCode, String warningMsg, Bundle extraInfo);

    void onDebugLog(String log);

    void onRoomDestroy(String roomID);

    void onAnchorEnter(AnchorInfo anchorInfo);

    void onAnchorExit(AnchorInfo anchorInfo);

    void onAudienceEnter(AudienceInfo audienceInfo);

    void onAudienceExit(AudienceInfo audienceInfo);

    void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason);

    void onKickoutJoinAnchor();

    void onRequestRoomPK(AnchorInfo anchorInfo);

    void onQuitRoomPK(AnchorInfo anchorInfo);

    void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message);

    void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message);

    interface LoginCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }

    interface GetRoomListCallback {
        void onError(int errCode, String errMsg);

        void onSuccess(ArrayList<RoomInfo> roomInfoList);
    }

    interface GetAudienceListCallback {
        void onError(int errCode, String errMsg);

        void onSuccess(ArrayList<AudienceInfo> audienceInfoList);
    }

    interface CreateRoomCallback {
        void onError(int errCode, String errMsg);

        void onSuccess(String roomID);
    }

    interface EnterRoomCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }

    interface ExitRoomCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }

    interface SetCustomInfoCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }

    interface GetCustomInfoCallback {
        void onError(int errCode, String errMsg);

        void onGetCustomInfo(Map<String, Object> customInfo);
    }

    interface RequestJoinAnchorCallback {
        void onAccept();

        void onReject(String reason);

        void onTimeOut();

        void onError(int code, String msg);
    }

    interface JoinAnchorCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }

    interface QuitAnchorCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }

    interface RequestRoomPKCallback {
        void onAccept(AnchorInfo anchorInfo);

        void onReject(String reason);

        void onTimeOut();

        void onError(int code, String msg);
    }

    interface QuitRoomPKCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }

    interface PlayCallback {
        void onBegin();

        void onError(int code, String msg);

        void onEvent(int event, Bundle param);
    }

    interface SendRoomTextMsgCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }

    interface SendRoomCustomMsgCallback {
        void onError(int errCode, String errMsg);

        void onSuccess();
    }
}
