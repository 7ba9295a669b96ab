/*
 * Drives the IM module through the host's step runner. Each test builds one script that creates
 * the module as 'im' and calls its methods with a trailing 'callback' argument, then sifts the
 * printed lines for what each callback received. c and login build the steps, run executes the
 * script in a fresh Host, and got and events turn one method's lines into parsed answers or event
 * names in output order. Assertions pick answers by index, so the order of steps in a script
 * decides which element each index refers to.
 */
package com.garviren.tencentmlvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The IM module as the host drives it. The IM service is process-wide, so each test uses its own users and groups. */
@RunWith(RobolectricTestRunner.class)
public class RYSimpleIMTest {
    /**
     * Carries both fields that init requires, with a non-zero app id;
     * requiredParametersAndUnknownIndexes shows that a missing field answers 110 and an id of 0
     * answers 911.
     */
    private static final String INIT = c("init", "{sdkAppId:1400000001,docPath:'/doc'}");

    /**
     * Each step ends in a comma so that steps can be concatenated. Answers to the trailing
     * 'callback' argument appear as 'callback im.<method>: ...' lines, which is what got looks
     * for.
     */
    private static String c(String method, String args) {
        return "{call:'im',method:'" + method + "',args:[" + args + ",'callback']},";
    }

    private static String login(String user) {
        return c("login", "{userId:'" + user + "',userSig:'sig'}");
    }

    /**
     * Uses a new Host for each call, writing to System.out. The first step makes the module under
     * the name 'im' that every step from c addresses, so the script ends with the last step's
     * comma just before the closing bracket.
     */
    private static List<String> run(String steps) {
        return new Host(System.out).run("[{new:'com.garviren.tencentmlvb.RYSimpleIM',as:'im'}," + steps + "]");
    }

    /** What the callback handed to im.&lt;method&gt; received, in order. */
    private static List<JSONObject> got(List<String> lines, String method) {
        List<JSONObject> r = new ArrayList<>();
        for (String l : lines) {
            // The trailing ': ' in the prefix keeps 'login' from also matching a longer method
            // name that starts with it. The JSON after the first ': ' is parsed, so 'callback
            // im.login: {"status":true}' yields {status:true}.
            if (l.startsWith("callback im." + method + ": ")) {
                r.add(JSON.parseObject(l.substring(l.indexOf(": ") + 2)));
            }
        }
        return r;
    }

    /**
     * A listener's callback receives both the registration answer and later events. Only objects
     * with an eventType count, so a registration answer such as {status:true} is dropped.
     */
    private static List<String> events(List<String> lines, String listener) {
        List<String> r = new ArrayList<>();
        for (JSONObject o : got(lines, listener)) {
            if (o.containsKey("eventType")) r.add(o.getString("eventType"));
        }
        return r;
    }

    /**
     * A failure answer must carry the expected code and no status key. The whole JSON is the
     * assertion message, and a missing code reads as 0 through getIntValue.
     */
    private static void code(JSONObject o, int code) {
        assertEquals(o.toJSONString(), code, o.getIntValue("code"));
        assertTrue(!o.containsKey("status"));
    }

    @Test
    public void initListenerLoginStatusLogout() {
        // destroy ends what an earlier test left signed in on the process-wide SDK
        List<String> lines = run(INIT + c("destroy", "{}") + c("setSDKListener", "{}") + INIT + c("getLoginStatus", "{}")
                + login("u18") + c("getLoginUser", "{}") + c("getLoginStatus", "{}")
                + c("logout", "{}") + c("getLoginStatus", "{}"));
        // Index 1 answers the init that follows destroy and setSDKListener; index 0 answers the
        // init that precedes destroy.
        assertEquals(true, got(lines, "init").get(1).getBoolean("status"));
        assertEquals(List.of("onConnecting", "onConnectSuccess"), events(lines, "setSDKListener"));
        assertTrue(lines.contains("started android.content.pm.action.REQUEST_PERMISSIONS"));
        assertEquals(true, got(lines, "login").get(0).getBoolean("status"));
        assertEquals("u18", got(lines, "getLoginUser").get(0).getString("userId"));
        // The three reads come after init but before login, while u18 is signed in, and after
        // logout. The value 2 therefore appears while signed out and 0 while signed in.
        List<JSONObject> status = got(lines, "getLoginStatus");
        assertEquals(2, status.get(0).getIntValue("loginStatus"));
        assertEquals(0, status.get(1).getIntValue("loginStatus"));
        assertEquals(2, status.get(2).getIntValue("loginStatus"));
        assertEquals(true, got(lines, "logout").get(0).getBoolean("status"));
    }

    @Test
    public void messagesReachTheSignedInReceiver() {
        // The receiver is the sender's own user u19, so messages to u19 and to the group it
        // creates come back to the listener. The text to other19 never shows up at any index.
        List<String> lines = run(INIT + login("u19") + c("setSimpleMsgListener", "{}")
                + c("sendC2CTextMessage", "{userId:'u19',text:'hi'}")
                + c("sendC2CCustomMessage", "{userId:'u19',customMsg:'{\"a\":1}'}")
                + c("sendC2CTextMessage", "{userId:'other19',text:'not mine'}")
                + c("createGroup", "{groupType:'Work',groupId:'g19',groupName:'G'}")
                + c("sendGroupTextMessage", "{groupId:'g19',text:'all',priority:3}")
                + c("sendGroupCustomMessage", "{groupId:'g19',customMsg:'x'}")
                + c("setSimpleMsgListener", "{}") + c("sendC2CTextMessage", "{userId:'u19',text:'once'}"));
        List<JSONObject> msgs = got(lines, "setSimpleMsgListener");
        // a second listener takes the place of the first: each message arrives once
        assertEquals(7, msgs.size());
        // The seven answers are the first registration answer, hi, the custom message, the group
        // text, the group custom message, the entry at index 5, and then 'once'.
        assertEquals("once", msgs.get(6).getString("text"));
        assertEquals(true, msgs.get(0).getBoolean("status"));
        JSONObject text = msgs.get(1);
        assertEquals("onRecvC2CTextMessage", text.getString("eventType"));
        assertEquals("hi", text.getString("text"));
        assertEquals("u19", text.getJSONObject("sender").getString("userId"));
        // The receiver sees the msgId that the first C2C send answered with, linking the two sides
        // of one message.
        assertEquals(got(lines, "sendC2CTextMessage").get(0).getString("msgId"), text.getString("msgId"));
        assertEquals("{\"a\":1}", msgs.get(2).getString("customData"));
        // This group text went out with priority 3; requiredParametersAndUnknownIndexes sends
        // priority 9 and gets 6017.
        assertEquals("onRecvGroupTextMessage", msgs.get(3).getString("eventType"));
        assertEquals("g19", msgs.get(3).getString("groupId"));
        assertEquals("all", msgs.get(3).getString("text"));
        assertEquals("onRecvGroupCustomMessage", msgs.get(4).getString("eventType"));
        assertEquals("x", msgs.get(4).getString("customData"));
        // the group text send also answers once the SDK reports it sent
        assertEquals(2, got(lines, "sendGroupTextMessage").size());
    }

    @Test
    public void groupsCreateJoinQuitDismiss() {
        // Order matters here. owner20 creates g20, an auto-id group and a duplicate g20, then
        // tries to quit its own group. member20 joins twice, tries to dismiss and quits twice.
        // owner20 finally dismisses g20 and tries to join it.
        List<String> lines = run(INIT + login("owner20") + c("setGroupListener", "{}")
                + c("createGroup", "{groupType:'Public',groupId:'g20',groupName:'G'}")
                + c("createGroup", "{groupType:'Public',groupName:'Auto'}")
                + c("createGroup", "{groupType:'Public',groupId:'g20',groupName:'Again'}")
                + c("quitGroup", "{groupId:'g20'}")
                + login("member20") + c("joinGroup", "{groupId:'g20',msg:'hi'}")
                + c("joinGroup", "{groupId:'g20',msg:'hi'}") + c("dismissGroup", "{groupId:'g20'}")
                + c("quitGroup", "{groupId:'g20'}") + c("quitGroup", "{groupId:'g20'}")
                + login("owner20") + c("dismissGroup", "{groupId:'g20'}") + c("joinGroup", "{groupId:'g20',msg:'hi'}"));
        List<JSONObject> created = got(lines, "createGroup");
        assertEquals("g20", created.get(0).getString("groupId"));
        // Without a groupId the id is assigned at creation; only its '@TGS#' prefix is checked.
        assertTrue(created.get(1).getString("groupId").startsWith("@TGS#"));
        code(created.get(2), 10025);
        assertEquals(List.of("onGroupCreated", "onGroupCreated", "onMemberEnter", "onQuitFromGroup", "onGroupDismissed"),
                events(lines, "setGroupListener"));
        // Indexes count the registration answer at 0. Indexes 1 and 2 are the creations, 3 is the
        // member entering, 4 is the quit, and 5 is the dismissal, whose opUser is the owner.
        JSONObject enter = got(lines, "setGroupListener").get(3);
        assertEquals("member20", enter.getJSONArray("memberList").getJSONObject(0).getString("userId"));
        assertEquals("owner20", got(lines, "setGroupListener").get(5).getJSONObject("opUser").getString("userId"));
        List<JSONObject> joined = got(lines, "joinGroup");
        assertEquals(true, joined.get(0).getBoolean("status"));
        // The second join by member20, already in g20, gives 10013; the join after dismissal gives
        // 10010.
        code(joined.get(1), 10013);
        code(joined.get(2), 10010);
        List<JSONObject> quit = got(lines, "quitGroup");
        // The owner's quit of its own group gives 10009 and member20's second quit gives 10007.
        // member20's dismiss, made before its quits, also gives 10007.
        code(quit.get(0), 10009);
        assertEquals(true, quit.get(1).getBoolean("status"));
        code(quit.get(2), 10007);
        List<JSONObject> dismissed = got(lines, "dismissGroup");
        code(dismissed.get(0), 10007);
        assertEquals(true, dismissed.get(1).getBoolean("status"));
    }

    @Test
    public void profilesAreSetAndReadBack() {
        List<String> lines = run(c("setSDKListener", "{}") + INIT + login("p21")
                + c("setSelfInfo", "{nickName:'Pat',gender:1,allowType:2,selfSignature:'s',faceUrl:'f'}")
                + c("setSelfInfo", "{nickName:'Patty'}")
                + c("getUsersInfo", "{userIdList:['p21','nobody21']}"));
        assertEquals(2, got(lines, "setSelfInfo").size());
        JSONObject updated = got(lines, "setSDKListener").get(4).getJSONObject("info");
        assertEquals("Patty", updated.getString("nickName"));
        // 'nobody21' yields no entry, so only one info comes back. Fields set only by the first
        // setSelfInfo survive the second, which named just nickName.
        JSONObject read = got(lines, "getUsersInfo").get(0);
        assertEquals(1, read.getJSONArray("infoList").size());
        JSONObject p = read.getJSONArray("infoList").getJSONObject(0);
        assertEquals("p21", p.getString("userId"));
        assertEquals("Patty", p.getString("nickName"));
        assertEquals(1, p.getIntValue("gender"));
        assertEquals(2, p.getIntValue("allowType"));
        assertEquals("s", p.getString("selfSignature"));
        assertEquals("f", p.getString("faceUrl"));
    }

    @Test
    public void gatedFeaturesAnswer110WhileUnlicensed() {
        List<String> lines = run(INIT + login("u22") + c("setSignalingListener", "{}")
                + c("invite", "{invitee:'u22',data:'d'}")
                + c("inviteInGroup", "{groupId:'g',inviteeList:['u22'],data:'d'}")
                + c("accept", "{inviteId:'i',data:'d'}")
                + c("addInvitedSignaling", "{inviteId:'i',inviter:'a',inviteeList:['b'],data:'d',actionType:0}")
                + c("createGroupWithMemberList", "{groupInfo:{groupType:'Work',groupName:'G'}}")
                + c("addToBlackList", "{userIdList:['x']}") + c("getBlackList", "{}")
                + c("login", "{userId:'u22'}"));
        for (String m : List.of("setSignalingListener", "invite", "inviteInGroup", "accept", "addInvitedSignaling",
                "createGroupWithMemberList", "addToBlackList", "getBlackList", "login")) {
            // Each method answers exactly once except login, which also answered the earlier
            // successful login. The script's last step, a login without userSig, gives the final
            // login answer that is checked.
            assertEquals(m, 1, got(lines, m).size() - (m.equals("login") ? 1 : 0));
            code(got(lines, m).get(got(lines, m).size() - 1), 110);
        }
    }

    @Test
    public void requiredParametersAndUnknownIndexes() {
        // The three inits miss docPath, miss sdkAppId, or pass 0. Each later call either lacks a
        // required field or passes a value outside the known range: gender 7, allowType -1, group
        // type 'Club' or priority 9. g23 is created only so that the priority-9 send has a group.
        List<String> lines = run(c("init", "{sdkAppId:1}") + c("init", "{docPath:'/doc'}") + c("init", "{docPath:'/doc',sdkAppId:0}")
                + INIT + c("login", "{userSig:'s'}") + login("u23")
                + c("sendC2CTextMessage", "{text:'t'}") + c("sendGroupTextMessage", "{text:'t'}")
                + c("createGroup", "{groupType:'Work'}") + c("joinGroup", "{groupId:'g'}") + c("getUsersInfo", "{}")
                + c("setSelfInfo", "{gender:7}") + c("setSelfInfo", "{allowType:-1}")
                + c("createGroup", "{groupType:'Club',groupName:'G'}")
                + c("createGroup", "{groupType:'Work',groupId:'g23',groupName:'G'}")
                + c("sendGroupTextMessage", "{groupId:'g23',text:'t',priority:9}"));
        List<JSONObject> init = got(lines, "init");
        code(init.get(0), 110);
        code(init.get(1), 110);
        code(init.get(2), 911);
        code(got(lines, "login").get(0), 110);
        code(got(lines, "sendC2CTextMessage").get(0), 110);
        code(got(lines, "sendGroupTextMessage").get(0), 110);
        code(got(lines, "createGroup").get(0), 110);
        code(got(lines, "joinGroup").get(0), 110);
        code(got(lines, "getUsersInfo").get(0), 110);
        // an index the data model doesn't know reaches the SDK as -1, which refuses it
        code(got(lines, "setSelfInfo").get(0), 6017);
        code(got(lines, "setSelfInfo").get(1), 6017);
        code(got(lines, "createGroup").get(1), 6017);
        // The priority-9 send answers twice, as group text sends do: index 1 has no msgId and
        // index 2 holds the refusal. Index 0 is the earlier send without a groupId.
        List<JSONObject> sent = got(lines, "sendGroupTextMessage");
        assertNull(sent.get(1).getString("msgId"));
        code(sent.get(2), 6017);
        // The data model's mappings answer -1 for values outside their tables, in both directions,
        // and empty results for null input.
        RYSimpleIMDataModel model = RYSimpleIMDataModel.getInstance();
        assertEquals(-1, model.hyLogLevel(5));
        assertEquals(-1, model.hyGroupMemberRole(3));
        assertEquals(-1, model.hySingalingActionType(-1));
        assertEquals(-1, model.hyGroupAddOpt(3));
        assertEquals(-1, model.jsLoginStatus(0));
        assertTrue(model.jsUserFullInfo(null).isEmpty());
        assertTrue(model.jsGroupMemberInfoList(null).isEmpty());
    }

    @Test
    public void sdkErrorsBeforeInitOrLoginPassThrough() {
        // a second module uninitialises the shared SDK under the first
        List<String> lines = run(INIT + "{new:'com.garviren.tencentmlvb.RYSimpleIM',as:'im2'},"
                + "{call:'im2',method:'init',args:[{sdkAppId:1,docPath:'/d'},'callback']},"
                + "{call:'im2',method:'destroy',args:[{},'callback']}," + login("u24")
                + INIT + login("u24") + c("logout", "{}") + c("logout", "{}")
                + c("sendC2CTextMessage", "{userId:'u24',text:'t'}") + c("joinGroup", "{groupId:'g',msg:'m'}")
                + c("login", "{userId:'u24',userSig:''}"));
        // In order: the login after im2's destroy gets 6013, the login after re-init succeeds, and
        // the script's final login gets 70003.
        List<JSONObject> login = got(lines, "login");
        code(login.get(0), 6013);
        assertEquals(true, login.get(1).getBoolean("status"));
        code(login.get(2), 70003);
        // The first logout succeeds. The second logout, and the send and join made while signed
        // out, get 6014; the send first answers without a msgId.
        List<JSONObject> logout = got(lines, "logout");
        assertEquals(true, logout.get(0).getBoolean("status"));
        code(logout.get(1), 6014);
        List<JSONObject> sent = got(lines, "sendC2CTextMessage");
        assertNull(sent.get(0).getString("msgId"));
        code(sent.get(1), 6014);
        code(got(lines, "joinGroup").get(0), 6014);
    }
}
