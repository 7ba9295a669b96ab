/* Stand-in for Tencent's LiveRoom component and its room service (not served by any registry): in memory, process-wide. */
package com.garviren.tencentmlvb.liveroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.AnchorInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.AudienceInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.LoginInfo;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.MLVBCommonDef;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.RoomInfo;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The room client of this process (one, shared) and the room service behind it. The service keeps
 * rooms, profiles and who is in which room for the whole process, whoever is logged in: a room lives
 * until its anchor exits it, logging out leaves rooms as they are. A user "in this process" is the one
 * logged in on the shared client; room events reach it while it is a member of the room (itself
 * included when it caused them), and requests to any other user get no answer and time out.
 */
public class MLVBLiveRoom {
    /** How long the service waits for the answer to a link-mic or PK request. */
    private static final long REQUEST_TIMEOUT_MS = 10000;
    private static final int ERR_PARAM = -1, ERR_NOT_LOGGED_IN = -2, ERR_NO_ROOM = -3, ERR_NOT_IN_ROOM = -4,
            ERR_IN_ROOM = -5, ERR_ROOM_EXISTS = -6, ERR_NO_STREAM = -7;

    private static class Room {
        String id, info, creator;
        final List<String> anchors = new ArrayList<>();
        final List<String> audience = new ArrayList<>();
        final Map<String, Object> custom = new LinkedHashMap<>();
    }

    private static class Pending {
        Object callback;
        Handler handler;
        Runnable timeout;
    }

    /** The remote stream played into a view. */
    private static class Player {
        TXCloudVideoView view;
        boolean muted;
    }

    private static final Map<String, Room> sRooms = new LinkedHashMap<>();
    private static final Map<String, LoginInfo> sProfiles = new HashMap<>();
    private static final Map<String, String> sUserRoom = new HashMap<>();
    private static final Map<String, Pending> sRequests = new HashMap<>();
    private static int sRoomSeq;
    private static MLVBLiveRoom sInstance;

    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private final Map<String, Player> mPlayers = new HashMap<>();
    private IMLVBLiveRoomListener mListener;
    private LoginInfo mLogin;
    private TXCloudVideoView mPreviewView, mRoomView;
    private boolean mFrontCamera, mMirror, mTorch, mMuteLocalAudio, mMuteAllRemoteAudio, mScreenCapture;
    private int mZoom, mRenderRotation, mReverbType, mVoiceChangerType, mMicVolume = 100, mBGMVolume = 100, mBGMPitch;
    private Bitmap mCameraMuteImage, mFilter;
    private TXLivePusher.OnBGMNotify mBGMNotify;
    private String mBGMPath;
    private boolean mBGMPaused;

    public static synchronized MLVBLiveRoom sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MLVBLiveRoom();
        }
        return sInstance;
    }

    /** Ends the shared client and its login; the service keeps its rooms. */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.logout();
            sInstance = null;
        }
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public void setListener(IMLVBLiveRoomListener listener) {
        mListener = listener;
    }

    /**
     * This stub only checks that userID and userSig are non-empty and logs in at once, with no
     * network call; the library's LiveRoom logs in through its cloud service, which verifies the
     * signature and can refuse it.
     */
    public void login(LoginInfo info, IMLVBLiveRoomListener.LoginCallback callback) {
        if (empty(info.userID) || empty(info.userSig)) {
            callback.onError(ERR_PARAM, "userID and userSig are required");
            return;
        }
        mLogin = info;
        sProfiles.put(info.userID, info);
        callback.onSuccess();
    }

    public void logout() {
        mLogin = null;
    }

    public void setSelfProfile(String userName, String avatarURL) {
        if (mLogin != null) {
            if (userName != null) mLogin.userName = userName;
            if (avatarURL != null) mLogin.userAvatar = avatarURL;
        }
    }

    public void getRoomList(int index, int count, IMLVBLiveRoomListener.GetRoomListCallback callback) {
        // Here every callback runs synchronously, before the method returns, from the in-memory
        // rooms; the library answers room queries only after a round trip to its room service.
        int err = check(false);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        List<Room> rooms = new ArrayList<>(sRooms.values());
        int from = Math.min(Math.max(index, 0), rooms.size());
        ArrayList<RoomInfo> page = new ArrayList<>();
        for (Room r : rooms.subList(from, Math.min(from + Math.max(count, 0), rooms.size()))) {
            RoomInfo info = new RoomInfo();
            info.roomID = r.id;
            info.roomInfo = r.info;
            info.roomCreator = r.creator;
            info.audienceCount = r.audience.size();
            info.audiences = new ArrayList<>();
            for (String userID : r.audience) {
                AudienceInfo a = audienceInfo(userID);
                RoomInfo.Audience each = new RoomInfo.Audience();
                each.userID = a.userID;
                each.userName = a.userName;
                each.userAvatar = a.userAvatar;
                each.userInfo = a.userInfo;
                info.audiences.add(each);
            }
            info.custom = JSON.toJSONString(r.custom);
            page.add(info);
        }
        callback.onSuccess(page);
    }

    public void getAudienceList(IMLVBLiveRoomListener.GetAudienceListCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        ArrayList<AudienceInfo> list = new ArrayList<>();
        for (String userID : myRoom().audience) {
            list.add(audienceInfo(userID));
        }
        callback.onSuccess(list);
    }

    /** Makes the logged-in user the anchor of a new room: the given id, else a generated one. */
    public void createRoom(String roomID, String roomInfo, IMLVBLiveRoomListener.CreateRoomCallback callback) {
        int err = check(false);
        if (err == 0 && sUserRoom.containsKey(me())) err = ERR_IN_ROOM;
        if (err == 0 && sRooms.containsKey(roomID)) err = ERR_ROOM_EXISTS;
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        Room r = new Room();
        r.id = roomID;
        while (empty(r.id) || sRooms.containsKey(r.id)) {
            r.id = "room_" + (++sRoomSeq);
        }
        r.info = roomInfo;
        r.creator = me();
        r.anchors.add(me());
        sRooms.put(r.id, r);
        sUserRoom.put(me(), r.id);
        callback.onSuccess(r.id);
    }

    /** Enters a room as audience; the room's stream plays into the given view. */
    public void enterRoom(String roomID, TXCloudVideoView view, IMLVBLiveRoomListener.EnterRoomCallback callback) {
        int err = check(false);
        if (err == 0 && sUserRoom.containsKey(me())) err = ERR_IN_ROOM;
        if (err == 0 && !sRooms.containsKey(roomID)) err = ERR_NO_ROOM;
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        Room r = sRooms.get(roomID);
        r.audience.add(me());
        sUserRoom.put(me(), roomID);
        mRoomView = view;
        callback.onSuccess();
        AudienceInfo self = audienceInfo(me());
        tell(r, l -> l.onAudienceEnter(self));
    }

    /** Leaves the room; when its anchor leaves, the room ends. */
    public void exitRoom(IMLVBLiveRoomListener.ExitRoomCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        Room r = myRoom();
        String user = me();
        mRoomView = null;
        if (user.equals(r.creator)) {
            tell(r, l -> l.onRoomDestroy(r.id));
            sRooms.remove(r.id);
            sUserRoom.values().removeIf(r.id::equals);
        } else {
            if (r.anchors.contains(user)) {
                AnchorInfo self = anchorInfo(user);
                tell(r, l -> l.onAnchorExit(self));
            } else {
                AudienceInfo self = audienceInfo(user);
                tell(r, l -> l.onAudienceExit(self));
            }
            r.anchors.remove(user);
            r.audience.remove(user);
            sUserRoom.remove(user);
        }
        callback.onSuccess();
    }

    /** SET stores the value; INC and DEC add to or take from a number (0 when unset). */
    public void setCustomInfo(MLVBCommonDef.CustomFieldOp op, String key, Object value, IMLVBLiveRoomListener.SetCustomInfoCallback callback) {
        int err = check(true);
        Map<String, Object> custom = err == 0 ? myRoom().custom : null;
        Object old = custom == null ? null : custom.getOrDefault(key, 0);
        if (err == 0 && (op == null || empty(key) || op != MLVBCommonDef.CustomFieldOp.SET
                && !(value instanceof Integer && old instanceof Integer))) err = ERR_PARAM;
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        if (op == MLVBCommonDef.CustomFieldOp.SET) {
            custom.put(key, value);
        } else {
            custom.put(key, (Integer) old + (op == MLVBCommonDef.CustomFieldOp.INC ? 1 : -1) * (Integer) value);
        }
        callback.onSuccess();
    }

    public void getCustomInfo(IMLVBLiveRoomListener.GetCustomInfoCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        callback.onGetCustomInfo(new LinkedHashMap<>(myRoom().custom));
    }

    public void sendRoomTextMsg(String message, IMLVBLiveRoomListener.SendRoomTextMsgCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        callback.onSuccess();
        Room r = myRoom();
        LoginInfo from = mLogin;
        tell(r, l -> l.onRecvRoomTextMsg(r.id, from.userID, from.userName, from.userAvatar, message));
    }

    public void sendRoomCustomMsg(String cmd, String message, IMLVBLiveRoomListener.SendRoomCustomMsgCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        callback.onSuccess();
        Room r = myRoom();
        LoginInfo from = mLogin;
        tell(r, l -> l.onRecvRoomCustomMsg(r.id, from.userID, from.userName, from.userAvatar, cmd, message));
    }

    /** Asks the anchor of the room this user is in to let them join as a link-mic anchor. */
    public void requestJoinAnchor(String reason, IMLVBLiveRoomListener.RequestJoinAnchorCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        AnchorInfo self = anchorInfo(me());
        request("join", myRoom().creator, callback, callback::onTimeOut, l -> l.onRequestJoinAnchor(self, reason));
    }

    public void responseJoinAnchor(String userID, boolean agree, String reason) {
        Object callback = answer("join", userID);
        if (callback instanceof IMLVBLiveRoomListener.RequestJoinAnchorCallback) {
            if (agree) {
                ((IMLVBLiveRoomListener.RequestJoinAnchorCallback) callback).onAccept();
            } else {
                ((IMLVBLiveRoomListener.RequestJoinAnchorCallback) callback).onReject(reason);
            }
        }
    }

    /** Starts pushing in the room this user is in: they become one of its anchors. */
    public void joinAnchor(IMLVBLiveRoomListener.JoinAnchorCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        Room r = myRoom();
        if (!r.anchors.contains(me())) {
            r.audience.remove(me());
            r.anchors.add(me());
            AnchorInfo self = anchorInfo(me());
            tell(r, l -> l.onAnchorEnter(self));
        }
        callback.onSuccess();
    }

    public void quitJoinAnchor(IMLVBLiveRoomListener.QuitAnchorCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        Room r = myRoom();
        if (!me().equals(r.creator) && r.anchors.remove(me())) {
            r.audience.add(me());
            AnchorInfo self = anchorInfo(me());
            tell(r, l -> l.onAnchorExit(self));
        }
        callback.onSuccess();
    }

    /** The room's anchor stops a link-mic anchor, who stays as audience. */
    public void kickoutJoinAnchor(String userID) {
        Room r = check(true) == 0 ? myRoom() : null;
        if (r == null || !me().equals(r.creator) || userID.equals(r.creator) || !r.anchors.remove(userID)) {
            return;
        }
        r.audience.add(userID);
        MLVBLiveRoom kicked = online(userID);
        if (kicked != null && kicked.mListener != null) {
            kicked.mListener.onKickoutJoinAnchor();
        }
        AnchorInfo anchor = anchorInfo(userID);
        tell(r, l -> l.onAnchorExit(anchor));
    }

    public void requestRoomPK(String userID, IMLVBLiveRoomListener.RequestRoomPKCallback callback) {
        int err = check(true);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        AnchorInfo self = anchorInfo(me());
        request("pk", userID, callback, callback::onTimeOut, l -> l.onRequestRoomPK(self));
    }

    public void responseRoomPK(String userID, boolean agree, String reason) {
        Object callback = answer("pk", userID);
        if (callback instanceof IMLVBLiveRoomListener.RequestRoomPKCallback) {
            if (agree) {
                ((IMLVBLiveRoomListener.RequestRoomPKCallback) callback).onAccept(anchorInfo(me()));
            } else {
                ((IMLVBLiveRoomListener.RequestRoomPKCallback) callback).onReject(reason);
            }
        }
    }

    public void quitRoomPK(AnchorInfo anchor, IMLVBLiveRoomListener.QuitRoomPKCallback callback) {
        int err = check(false);
        if (err != 0) {
            callback.onError(err, message(err));
            return;
        }
        MLVBLiveRoom peer = online(anchor.userID);
        if (peer != null && peer.mListener != null) {
            peer.mListener.onQuitRoomPK(anchorInfo(me()));
        }
        callback.onSuccess();
    }

    /**
     * This only records the camera choice and the view; the library starts camera capture and
     * draws the preview into the given view.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mFrontCamera = frontCamera;
        mPreviewView = view;
    }

    public void stopLocalPreview() {
        mPreviewView = null;
    }

    /** Plays an anchor's stream into the view; there is a stream while the user is an anchor of a room. */
    public void startRemoteView(AnchorInfo anchor, TXCloudVideoView view, IMLVBLiveRoomListener.PlayCallback callback) {
        // No video is played in this stub. If the user is an anchor of any room, it records a
        // player entry and calls onBegin at once. The library's player instead pulls the stream,
        // calls onBegin only when playback starts, and reports progress through onEvent.
        for (Room r : sRooms.values()) {
            if (r.anchors.contains(anchor.userID)) {
                Player p = new Player();
                p.view = view;
                p.muted = mMuteAllRemoteAudio;
                mPlayers.put(anchor.userID, p);
                callback.onBegin();
                return;
            }
        }
        callback.onError(ERR_NO_STREAM, message(ERR_NO_STREAM));
    }

    public void stopRemoteView(AnchorInfo anchor) {
        mPlayers.remove(anchor.userID);
    }

    public void muteLocalAudio(boolean mute) {
        mMuteLocalAudio = mute;
    }

    public void muteRemoteAudio(String userID, boolean mute) {
        Player p = mPlayers.get(userID);
        if (p != null) p.muted = mute;
    }

    public void muteAllRemoteAudio(boolean mute) {
        mMuteAllRemoteAudio = mute;
        for (Player p : mPlayers.values()) p.muted = mute;
    }

    /**
     * Like the other camera and audio-effect setters below, this only stores the value; the
     * library applies it to the running pusher.
     */
    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    public void setZoom(int distance) {
        mZoom = distance;
    }

    public void enableTorch(boolean enable) {
        mTorch = enable;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void setCameraMuteImage(Bitmap bitmap) {
        mCameraMuteImage = bitmap;
    }

    public void setFilter(Bitmap bitmap) {
        mFilter = bitmap;
    }

    public void setLocalRenderRotation(int rotation) {
        mRenderRotation = rotation;
    }

    /**
     * This only sets a flag; the library starts capturing the screen as the pushed video.
     */
    public void startScreenCapture() {
        mScreenCapture = true;
    }

    public void stopScreenCapture() {
        mScreenCapture = false;
    }

    public void setBGMNofify(TXLivePusher.OnBGMNotify notify) {
        mBGMNotify = notify;
    }

    /**
     * Nothing is played, and only onBGMStart is sent, so onBGMProgress and onBGMComplete never
     * arrive. The library plays the file into the push and reports its progress and completion
     * through the same notify object.
     */
    public void playBGM(String path) {
        mBGMPath = path;
        mBGMPaused = false;
        if (mBGMNotify != null) mBGMNotify.onBGMStart();
    }

    public void stopBGM() {
        mBGMPath = null;
    }

    public void pauseBGM() {
        mBGMPaused = true;
    }

    public void resumeBGM() {
        mBGMPaused = false;
    }

    /** The music file's length in milliseconds, -1 when it can't be read. */
    public int getBGMDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return -1;
        }
    }

    public void setMicVolumeOnMixing(int volume) {
        mMicVolume = volume;
    }

    public void setBGMVolume(int volume) {
        mBGMVolume = volume;
    }

    public void setBGMPitch(int pitch) {
        mBGMPitch = pitch;
    }

    public void setReverbType(int type) {
        mReverbType = type;
    }

    public void setVoiceChangerType(int type) {
        mVoiceChangerType = type;
    }

    private String me() {
        return mLogin.userID;
    }

    private Room myRoom() {
        return sRooms.get(sUserRoom.get(me()));
    }

    /** What the service refuses first: no login, or (when a room is needed) no room. 0 when neither. */
    private int check(boolean needRoom) {
        if (mLogin == null) return ERR_NOT_LOGGED_IN;
        if (needRoom && !sUserRoom.containsKey(me())) return ERR_NOT_IN_ROOM;
        return 0;
    }

    private static String message(int code) {
        switch (code) {
            case ERR_NOT_LOGGED_IN: return "not logged in";
            case ERR_NO_ROOM: return "no such room";
            case ERR_NOT_IN_ROOM: return "not in a room";
            case ERR_IN_ROOM: return "already in a room";
            case ERR_ROOM_EXISTS: return "room id already taken";
            case ERR_NO_STREAM: return "this user pushes no stream";
            default: return "invalid parameter";
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The client of this process logged in as userID, or null. */
    private static MLVBLiveRoom online(String userID) {
        MLVBLiveRoom c = sInstance;
        return c != null && c.mLogin != null && c.mLogin.userID.equals(userID) ? c : null;
    }

    /** Tells a room event to the members of the room in this process. */
    private static void tell(Room r, Consumer<IMLVBLiveRoomListener> event) {
        MLVBLiveRoom c = sInstance;
        if (c != null && c.mLogin != null && c.mListener != null && r.id.equals(sUserRoom.get(c.mLogin.userID))) {
            event.accept(c.mListener);
        }
    }

    /** Sends a request to a user; without an answer in REQUEST_TIMEOUT_MS it times out. */
    private void request(String kind, String to, Object callback, Runnable onTimeOut, Consumer<IMLVBLiveRoomListener> ask) {
        String key = kind + ":" + me() + ">" + to;
        Pending old = sRequests.remove(key);
        if (old != null) old.handler.removeCallbacks(old.timeout);
        Pending p = new Pending();
        p.callback = callback;
        p.handler = new Handler(Looper.getMainLooper());
        p.timeout = () -> {
            sRequests.remove(key);
            onTimeOut.run();
        };
        sRequests.put(key, p);
        p.handler.postDelayed(p.timeout, REQUEST_TIMEOUT_MS);
        MLVBLiveRoom target = online(to);
        if (target != null && target.mListener != null) {
            ask.accept(target.mListener);
        }
    }

    /** The callback of a pending request from a user to this one, now answered; null when none. */
    private Object answer(String kind, String from) {
        Pending p = mLogin == null ? null : sRequests.remove(kind + ":" + from + ">" + me());
        if (p == null) return null;
        p.handler.removeCallbacks(p.timeout);
        return p.callback;
    }

    private static AnchorInfo anchorInfo(String userID) {
        LoginInfo profile = sProfiles.get(userID);
        AnchorInfo a = new AnchorInfo();
        a.userID = userID;
        a.userName = profile == null ? null : profile.userName;
        a.userAvatar = profile == null ? null : profile.userAvatar;
        return a;
    }

    private static AudienceInfo audienceInfo(String userID) {
        AnchorInfo a = anchorInfo(userID);
        AudienceInfo info = new AudienceInfo();
        info.userID = userID;
        info.userName = a.userName;
        info.userAvatar = a.userAvatar;
        JSONObject profile = new JSONObject(true);
        profile.put("userName", a.userName);
        profile.put("userAvatar", a.userAvatar);
        info.userInfo = profile.toJSONString();
        return info;
    }
}
