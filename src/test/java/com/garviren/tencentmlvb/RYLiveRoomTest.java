/*
 * Drives RYLiveRoom end to end through a scripted Host. Each test joins call steps into one JSON
 * script on an instance named r, runs it, and checks the printed lines. c builds a step, login
 * builds a full login, run adds the construction of r and a closing wait, and expect finds
 * substrings in line order. Scripts that create rooms end with their creators exiting, and
 * freshClient resets the shared client. The last test calls RYLiveRoomDataModel directly.
 */
package com.garviren.tencentmlvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentmlvb.liveroom.MLVBLiveRoom;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.MLVBCommonDef;
import com.garviren.tencentmlvb.liveroom.roomutil.commondef.RoomInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.host.Host;

/** The live room component driven through the host runner; ' stands for " in the scripts. */
@RunWith(RobolectricTestRunner.class)
public class RYLiveRoomTest {
    /**
     * A licensed init, then all four listeners registered with empty params. Events arrive through
     * these listeners' callbacks, so they print as lines such as 'r.setRemotePlayListener: {...}'.
     */
    private static final String INIT = c("init", "{'licence':{'url':'https://licence.example/l','key':'k'}}")
            + c("setLiveRoomListener", "{}") + c("setLinkMicListener", "{}") + c("setRoomPKListener", "{}")
            + c("setRemotePlayListener", "{}");
    /**
     * The gated test compares whole lines against this text, so it must match exactly.
     */
    private static final String UNLICENSED = "{'msg':'您未注册sdktoken平台应用, 请先开通','code':110}";

    @Before
    public void freshClient() {
        // The room client is process-wide: each test starts with none (rooms are left clean by each test).
        MLVBLiveRoom.destroySharedInstance();
    }

    /**
     * c("setZoom", "{'distance':3}") gives
     * {'call':'r','method':'setZoom','args':[{'distance':3},'callback']}, with a trailing comma so
     * steps join with +. params is spliced in unquoted, so it must be JSON text. Answers print as
     * 'callback r.setZoom: ...'.
     */
    private static String c(String method, String params) {
        return "{'call':'r','method':'" + method + "','args':[" + params + ",'callback']},";
    }

    /**
     * login("fay") sends userName 'FAY' and avatarUrl 'fay.png', which is where the anchorInfo
     * values in later expectations come from.
     */
    private static String login(String user) {
        return c("login", "{'sdkAppId':1400000001,'userId':'" + user + "','userName':'" + user.toUpperCase()
                + "','avatarUrl':'" + user + ".png','userSig':'sig'}");
    }

    /**
     * The quote swap runs once on the whole script, so every ' becomes ", including any inside a
     * value.
     */
    private static List<String> run(String steps) {
        String script = "[{'new':'com.garviren.tencentmlvb.RYLiveRoom','as':'r'}," + steps + "{'wait':0}]";
        return new Host(System.out).run(script.replace('\'', '"'));
    }

    /** Each part appears in a line, in this order. */
    private static void expect(List<String> lines, String... parts) {
        // at carries over between parts, so each part must sit on a later line than the last
        // match. A part listed twice needs two matching lines, as with the repeated setCustomInfo
        // answers.
        int at = 0;
        for (String part : parts) {
            // A \' in a part becomes \" and so matches JSON nested inside a string value, as in
            // onAudienceEnter's userInfo.
            String want = part.replace('\'', '"');
            while (at < lines.size() && !lines.get(at).contains(want)) at++;
            assertTrue("not found in order: " + want + "\n" + String.join("\n", lines), at < lines.size());
            at++;
        }
    }

    @Test
    public void roomLoginCreateEnterListCustomInfoMessagesExit() {
        // bob creates bob-room and logs out, then ann enters it. On likes, op 0, 1 and 2 give 10,
        // then 10+5=15, then 15-3=12, the value later reported. Op 1 on the string topic is
        // refused as an invalid parameter, and op 1 without value is refused as missing value.
        // After exitRoom, sendRoomTextMsg gets -4. createRoom without a roomId makes an id
        // starting 'room_', which is the first room at getRoomList index 1.
        List<String> lines = run(c("init", "{}") + INIT
                + c("getRoomList", "{'index':0,'count':10}")
                + c("login", "{'userId':'bob','userName':'B','avatarUrl':'b.png','userSig':'s'}")
                + c("login", "{'sdkAppId':1,'userId':'bob','userName':'B','avatarUrl':'b.png'}")
                + login("bob") + c("createRoom", "{'roomId':'bob-room','roomInfo':'stage'}") + c("logout", "{}")
                + login("ann") + c("setSelfProfile", "{'userName':'Ann L'}")
                + c("enterRoom", "{'roomId':'nope','rect':{'x':0,'y':0,'w':10,'h':10}}")
                + c("enterRoom", "{'roomId':'bob-room','rect':{'x':5,'y':6,'w':70,'h':80}}")
                + "{'dump':'r'}," + c("getAudienceList", "{}")
                + c("setCustomInfo", "{'op':0,'key':'likes','value':10}")
                + c("setCustomInfo", "{'op':1,'key':'likes','value':5}")
                + c("setCustomInfo", "{'op':2,'key':'likes','value':3}")
                + c("setCustomInfo", "{'op':0,'key':'topic','value':'music','isString':true}")
                + c("setCustomInfo", "{'op':1,'key':'topic','value':1}")
                + c("setCustomInfo", "{'op':1,'key':'likes'}")
                + c("getCustomInfo", "{}")
                + c("sendRoomTextMsg", "{'msg':'hi'}") + c("sendRoomCustomMsg", "{'cmd':'gift','msg':'rose'}")
                + c("exitRoom", "{}") + c("sendRoomTextMsg", "{'msg':'hi'}")
                + c("createRoom", "{'roomInfo':'ann live'}")
                + c("getRoomList", "{'index':0,'count':10}") + c("getRoomList", "{'index':1,'count':5}")
                + c("exitRoom", "{}") + c("logout", "{}") + login("bob") + c("exitRoom", "{}"));
        // With no density qualifier, the enterRoom rect reaches the view unchanged as 70x80 at
        // 5,6.
        expect(lines,
                "r.init: {'msg':'licenece参数为必填','code':110}", "r.init: {'status':true}",
                "r.getRoomList: {'msg':'not logged in','code':-2}",
                "r.login: {'msg':'sdkAppId、userId、userName、userName和avatarUrl参数为必填','code':110}",
                "r.login: {'msg':'userSig参数为必填','code':110}",
                "r.login: {'status':true}", "r.createRoom: {'status':true}", "r.logout: {'status':true}",
                "r.login: {'status':true}", "r.setSelfProfile: {'status':true}",
                "r.enterRoom: {'msg':'no such room','code':-3}", "r.enterRoom: {'status':true}",
                "'eventType':'onAudienceEnter','audienceInfo':{'userInfo':'{\\'userName\\':\\'Ann L\\',\\'userAvatar\\':\\'ann.png\\'}','userAvatar':'ann.png','userName':'Ann L','userId':'ann'}",
                "TXCloudVideoView visible 70x80 at 5,6",
                "r.getAudienceList: {'audienceInfoList':[{'userInfo'", 
                "r.setCustomInfo: {'status':true}", "r.setCustomInfo: {'status':true}", "r.setCustomInfo: {'status':true}",
                "r.setCustomInfo: {'status':true}", "r.setCustomInfo: {'msg':'invalid parameter','code':-1}",
                "r.setCustomInfo: {'msg':'value参数为必填','code':110}",
                "r.getCustomInfo: {'customInfo':{'topic':'music','likes':12},'status':true}",
                "r.sendRoomTextMsg: {'status':true}", "'eventType':'onRecvRoomTextMsg','userName':'Ann L','message':'hi','userId':'ann','roomId':'bob-room'}",
                "'eventType':'onRecvRoomCustomMsg','cmd':'gift','userName':'Ann L','message':'rose'",
                "'audienceInfo':{", "r.exitRoom: {'status':true}",
                "r.sendRoomTextMsg: {'msg':'not in a room','code':-4}",
                "r.getRoomList: {'roomInfoList':[{'audienceInfoList':[],'mixedPlayUrl':null,'roomCreator':'bob','custom':'{\\'likes\\':12,\\'topic\\':\\'music\\'}','audienceCount':0,'roomId':'bob-room','roomName':null,'roomInfo':'stage'},{",
                "r.getRoomList: {'roomInfoList':[{'audienceInfoList':[],'mixedPlayUrl':null,'roomCreator':'ann','custom':'{}','audienceCount':0,'roomId':'room_",
                "'eventType':'onRoomDestroy','roomId':'room_", "r.exitRoom: {'status':true}");
        // expect only shows that the lines exist in order; this count makes sure the two init
        // calls answer once each.
        assertEquals(2, lines.stream().filter(l -> l.startsWith("callback r.init")).count());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void videoViewsPlacedByPixToDipAndDeviceCalls() {
        // Under hdpi each rect number is multiplied by 1.5 and truncated: 101x200 at 1,10 becomes
        // 151x300 at 1,15, and ghost's 2x2 becomes 3x3. For ghost, startRemoteView still answers
        // status true while the remote-play listener reports -7.
        List<String> lines = run(INIT + login("cat") + c("createRoom", "{'roomId':'cat-room'}")
                + c("startLocalPreview", "{'isFront':true,'rect':{'x':1,'y':10,'w':101,'h':200}}")
                + c("startRemoteView", "{'anchor':{'userId':'cat'},'rect':{'x':110,'y':0,'w':60,'h':80}}")
                + c("startRemoteView", "{'anchor':{'userId':'ghost'},'rect':{'x':0,'y':0,'w':2,'h':2}}")
                + "{'dump':'r'}," + c("startLocalPreview", "{}")
                + c("muteLocalAudio", "{'isMute':true}") + c("muteRemoteAudio", "{'isMute':true}")
                + c("muteRemoteAudio", "{'userId':'cat','isMute':true}") + c("muteAllRemoteAudio", "{'isMute':true}")
                + c("switchCamera", "{}") + c("setZoom", "{}") + c("setZoom", "{'distance':3}")
                + c("enableTorch", "{'enable':true}") + c("setMirror", "{'isMirror':true}")
                + c("setCameraMuteImage", "{}") + c("setCameraMuteImage", "{'img':'/nowhere.png'}")
                + c("startScreenCapture", "{}") + c("stopScreenCapture", "{}")
                + c("stopRemoteView", "{'anchor':{'userId':'cat'}}") + c("stopRemoteView", "{'anchor':{'userId':'ghost'}}")
                + c("stopLocalPreview", "{}") + "{'dump':'r'}," + c("exitRoom", "{}"));
        // Not every missing-parameter answer uses 110: muteRemoteAudio with isMute alone answers
        // 911.
        expect(lines, "r.setRemotePlayListener: {'eventType':'onBegin'}", "r.startRemoteView: {'status':true}",
                "r.setRemotePlayListener: {'msg':'this user pushes no stream','code':-7,'eventType':'onError'}",
                "r.startRemoteView: {'status':true}",
                "RelativeLayout #container visible",
                "  TXCloudVideoView visible 151x300 at 1,15", "  TXCloudVideoView visible 90x120 at 165,0",
                "  TXCloudVideoView visible 3x3 at 0,0",
                "r.startLocalPreview: {'msg':'rect参数为必填','code':110}", "r.muteLocalAudio: {'status':true}",
                "r.muteRemoteAudio: {'msg':'userId参数为必填','code':911}", "r.muteRemoteAudio: {'status':true}",
                "r.setZoom: {'msg':'distance参数为必填','code':110}", "r.setZoom: {'status':true}",
                "r.setCameraMuteImage: {'msg':'img参数为必填','code':110}", "r.setCameraMuteImage: {'status':true}",
                "r.stopScreenCapture: {'status':true}", "r.stopLocalPreview: {'status':true}");
        // lastIndexOf gives -1 when no such line exists, which the > 0 check rejects.
        int dump = lines.lastIndexOf("RelativeLayout #container visible 480x705 at 0,0");
        assertTrue(String.join("\n", lines), dump > 0);
        // The line after the last container dump must be a callback, not an indented view line, so
        // every stopped view must have been removed.
        assertTrue("stopped views leave the container", lines.get(dump + 1).startsWith("callback r.setLiveRoomListener"));
    }

    @Test
    public void linkMicAndPkRequestsReachTheirChannels() {
        // eve's request while logged out is refused with -2 on the link-mic listener. fay's
        // onTimeout must follow the joinAnchor answer, which comes after the 9000 ms wait. In
        // fay-room fay sends requests to herself, so she sees both sides. A response with a reason
        // but no isAgree ends in onReject; a response with neither is refused.
        List<String> lines = run(INIT + login("eve") + c("createRoom", "{'roomId':'eve-room'}") + c("logout", "{}")
                + c("requestJoinAnchor", "{'reason':'x'}")
                + login("fay") + c("enterRoom", "{'roomId':'eve-room','rect':{'x':0,'y':0,'w':10,'h':10}}")
                + c("requestJoinAnchor", "{}") + c("requestJoinAnchor", "{'reason':'sing'}") + "{'wait':9000},"
                + c("joinAnchor", "{}") + "{'wait':1000}," + c("quitJoinAnchor", "{}")
                + c("exitRoom", "{}") + c("createRoom", "{'roomId':'fay-room'}")
                + c("requestJoinAnchor", "{'reason':'me'}")
                + c("responseJoinAnchor", "{'userId':'fay','isAgree':true,'reason':'ok'}")
                + c("requestJoinAnchor", "{'reason':'again'}") + c("responseJoinAnchor", "{'userId':'fay','reason':'busy'}")
                + c("responseJoinAnchor", "{'userId':'fay'}") + c("kickoutJoinAnchor", "{'userId':'eve'}")
                + c("requestRoomPK", "{'userId':'gus'}") + "{'wait':10000},"
                + c("requestRoomPK", "{'userId':'fay'}")
                + c("responseRoomPK", "{'anchor':{'userId':'fay'},'isAgree':false,'reason':'later'}")
                + c("responseRoomPK", "{'anchor':{'userId':'fay'}}")
                + c("quitRoomPK", "{'anchor':{'userId':'fay','userName':'FAY'}}")
                + c("exitRoom", "{}") + c("logout", "{}") + c("quitRoomPK", "{'anchor':{'userId':'fay'}}")
                + login("eve") + c("exitRoom", "{}"));
        // The PK timeout event is spelled onTimeOut and the link-mic one onTimeout. gus never logs
        // in, so the request to gus must time out before fay's onRequestRoomPK. quitJoinAnchor
        // prints fay's own onAnchorExit before its answer.
        expect(lines, "r.setLinkMicListener: {'msg':'not logged in','code':-2,'eventType':'onError'}",
                "r.requestJoinAnchor: {'msg':'reason参数为必填','code':110}", "r.requestJoinAnchor: {'status':true}",
                "r.joinAnchor: {'status':true}", "r.setLinkMicListener: {'eventType':'onTimeout'}",
                "r.setLiveRoomListener: {'anchorInfo':{'accelerateUrl':null,'userAvatar':'fay.png','userName':'FAY','userId':'fay'},'eventType':'onAnchorExit'}",
                "r.quitJoinAnchor: {'status':true}",
                "{'reason':'me','anchorInfo':{'accelerateUrl':null,'userAvatar':'fay.png','userName':'FAY','userId':'fay'},'eventType':'onRequestJoinAnchor'}",
                "r.setLinkMicListener: {'eventType':'onAccept'}", "r.responseJoinAnchor: {'status':true}",
                "r.setLinkMicListener: {'reason':'busy','eventType':'onReject'}",
                "r.responseJoinAnchor: {'msg':'userId、reason参数为必填','code':110}", "r.kickoutJoinAnchor: {'status':true}",
                "r.requestRoomPK: {'status':true}", "r.setRoomPKListener: {'eventType':'onTimeOut'}",
                "{'anchorInfo':{'accelerateUrl':null,'userAvatar':'fay.png','userName':'FAY','userId':'fay'},'eventType':'onRequestRoomPK'}",
                "r.setRoomPKListener: {'reason':'later','eventType':'onReject'}",
                "r.responseRoomPK: {'msg':'anchor、isAgree和reason参数为必填','code':110}",
                "'eventType':'onQuitRoomPK'", "r.quitRoomPK: {'status':true}",
                "r.quitRoomPK: {'msg':'not logged in','code':-2}", "r.exitRoom: {'status':true}");
        String joined = String.join("\n", lines);
        // onAnchorEnter is checked separately to come before the joinAnchor status answer.
        assertTrue(joined, joined.indexOf("'eventType':'onAnchorEnter'".replace('\'', '"'))
                < joined.indexOf("r.joinAnchor: {\"status\":true}"));
    }

    @Test
    public void gatedCallsAnswer110WhileUnlicensed() {
        String[][] gated = {{"updateRoomView", "{}"}, {"updateLocalView", "{}"}, {"updateRemoteView", "{'userId':'x'}"},
                {"setBeautyStyle", "{'style':1}"}, {"setFilter", "{'img':'f.png'}"}, {"setFilterStrength", "{'strength':0.5}"},
                {"setBeautyLevel", "{'level':5}"}, {"setWhitenessLevel", "{'level':5}"}, {"setRuddyLevel", "{'level':5}"},
                {"setBGMListener", "{}"}, {"removeBGMListener", "{}"}, {"playBGM", "{'path':'m.mp3'}"}, {"stopBGM", "{}"},
                {"pauseBGM", "{}"}, {"resumeBGM", "{}"}, {"getMusicDuration", "{'path':'m.mp3'}"},
                {"setMicVolume", "{'volume':50}"}, {"setBGMVolume", "{'volume':50}"}, {"setBGMPitch", "{'pitch':1}"},
                {"setLocalRenderRotation", "{'rotation':1}"}, {"setReverbType", "{'type':1}"},
                {"setVoiceChangerType", "{'type':1}"}};
        // Only this init, with isServerAuth set, runs before the gated calls; no listener is
        // registered and no login is made.
        StringBuilder steps = new StringBuilder(c("init", "{'isServerAuth':true,'licence':{'url':'u','key':'k'}}"));
        for (String[] g : gated) {
            steps.append(c(g[0], g[1]));
        }
        List<String> lines = run(steps.toString());
        for (int i = 0; i < gated.length; i++) {
            // The n gated answers must be exactly the last n lines, in call order, with nothing
            // printed after them.
            assertEquals("callback r." + gated[i][0] + ": " + UNLICENSED.replace('\'', '"'), lines.get(lines.size() - gated.length + i));
        }
    }

    @Test
    public void dataModelMapsIndicesAndObjects() {
        RYLiveRoomDataModel m = RYLiveRoomDataModel.getInstance();
        assertEquals(MLVBCommonDef.CustomFieldOp.DEC, m.hyCustomFieldOp(2));
        // An unknown op index gives null here, not -1 as the int mappings do.
        assertNull(m.hyCustomFieldOp(3));
        // Style index 0 maps to 3, while 1 and 2 keep their values.
        assertEquals(List.of(3, 1, 2, -1), List.of(m.hyBeautyStyle(0), m.hyBeautyStyle(1), m.hyBeautyStyle(2), m.hyBeautyStyle(3)));
        // Each pair checks the last accepted index and the first rejected one.
        assertEquals(List.of(270, -1, 6, -1, 11, -1), List.of(m.hyRenderRotation(3), m.hyRenderRotation(4),
                m.hyReverbType(6), m.hyReverbType(7), m.hyVoiceChangerType(11), m.hyVoiceChangerType(12)));
        RoomInfo room = new RoomInfo();
        room.roomID = "r1";
        // The count is 7 while audiences holds one entry, so the check below shows audienceCount
        // is taken from the field, not from the list size.
        room.audienceCount = 7;
        RoomInfo.Audience a = new RoomInfo.Audience();
        a.userID = "u";
        a.userAvatar = "u.png";
        room.audiences = new ArrayList<>(List.of(a));
        JSONObject js = m.jsRoomInfo(room);
        assertEquals(7, js.getIntValue("audienceCount"));
        // Audience avatars are read under the key userAvastar, spelled as it stands.
        assertEquals("u.png", js.getJSONArray("audienceInfoList").getJSONObject(0).getString("userAvastar"));
        // A null anchor gives an empty object, and a null room list gives an empty array.
        assertEquals("{}", m.jsAnchorInfo(null).toJSONString());
        assertEquals(0, m.jsRoomInfoList(null).size());
    }
}
