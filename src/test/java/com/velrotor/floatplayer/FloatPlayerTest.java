/*
 * Runs the float-player plugin end to end through the host's step runner. HOOK registers the
 * plugin; later steps make components by registered name, call their methods, click named views,
 * wait, drag, switch the app between background and foreground, and deliver activity results.
 * Assertions read host.lines() or inspect the live views and players. fresh() clears the static
 * singletons and the engine's registration maps before every test, so no test inherits another's
 * state. Steps use single quotes, which run() and has() turn into double quotes, so no value in a
 * step can hold a single quote.
 */
package com.velrotor.floatplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.taobao.weex.ui.component.WXDiv;
import com.tencent.rtmp.TXVodPlayer;
import com.velrotor.floatplayer.liveplayer.FloatLivePlayerComponent;
import com.velrotor.floatplayer.liveplayer.FloatLivePlayerManager;
import com.velrotor.floatplayer.liveplayer.live.TXLivePlayerView;
import com.velrotor.floatplayer.manager.ActivityLifecycleManager;
import com.velrotor.floatplayer.videoplayer.FloatVideoPlayerComponent;
import com.velrotor.floatplayer.videoplayer.FloatVideoPlayerManager;
import com.velrotor.floatplayer.videoplayer.vod.TXVodPlayerView;
import com.velrotor.floatplayer.view.TXPlayerView;
import com.velrotor.floatplayer.window.FloatWindowPlayerView;
import com.velrotor.floatplayer.window.FloatWindowManager;
import com.velrotor.floatplayer.window.FloatWindowView;
import com.velrotor.floatplayer.window.util.SharedPreUtil;
import com.yhao.floatwindow.FloatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.host.Host;

import static org.junit.Assert.*;

/** The float player's jobs as the host runs them ('…' stands for "…" in steps and lines). */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayerTest {
    /**
     * After this step the engine knows every module and component name that the tests make, as
     * hookRegistersEverythingAndFollowsTheApp checks.
     */
    static final String HOOK = "{'hook':'com.velrotor.floatplayer.FloatPlayerAppProxy'}";
    /**
     * Grants the overlay permission; where a test places this step decides whether an earlier
     * openFloatPlayer is refused.
     */
    static final String GRANT = "{'grant':['android.permission.SYSTEM_ALERT_WINDOW']}";
    /**
     * Width, height and duration travel in the query string, and the size and duration assertions
     * read back the values given there. VOD is therefore a 1280x720 landscape video of 30 seconds.
     */
    static final String VOD = "'https://v.example/a.mp4?width=1280&height=720&duration=30'";
    /**
     * The portrait counterpart, 720x1280, with no duration.
     */
    static final String PORTRAIT = "'https://v.example/p.mp4?width=720&height=1280'";
    /**
     * JUnit makes a new instance for each test method, so each test has one Host whose lines
     * accumulate over all its run calls; has() searches all of them.
     */
    final Host host = new Host(System.out);

    @Before
    public void fresh() throws Exception {
        // Singletons and registrations outlive a test: each test starts without them.
        clear(FloatWindow.class, "sWindow");
        clear(FloatWindowManager.class, "instance");
        clear(ActivityLifecycleManager.class, "instance");
        clear(FloatVideoPlayerManager.class, "instance");
        clear(FloatLivePlayerManager.class, "instance");
        // With the engine's static module and component maps emptied, a test must run HOOK before
        // it can make components by registered name.
        for (String map : new String[]{"modules", "components"}) {
            Field f = UniSDKEngine.class.getDeclaredField(map);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
    }

    /**
     * Sets a static field of any visibility to null by reflection.
     */
    static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Joins the steps into one JSON array. Every single quote is swapped, including any inside
     * URLs or data.
     */
    List<String> run(String... steps) {
        return host.run(("[" + String.join(",", steps) + "]").replace('\'', '"'));
    }

    /**
     * name is either a registered name or a class name (the fullscreen test makes WXDiv by class);
     * ref is the name that call and host.ref use to find the object.
     */
    static String make(String name, String ref) {
        return "{'new':'" + name + "','as':'" + ref + "'}";
    }

    /**
     * args is a raw JSON fragment. Passing 'callback' makes the answer print as 'callback
     * ref.method: ...'; a call without one that returns a value prints 'return ref.method: ...'.
     */
    static String call(String ref, String method, String args) {
        return "{'call':'" + ref + "','method':'" + method + "','args':[" + args + "]}";
    }

    /**
     * Waits 1100 ms after startPlay so that playback has begun and reported progress. An idle
     * player's openFloatPlayer is refused, as the last test shows.
     */
    static String vodPlaying(String ref, String url) {
        return make("velrotor_float_video_player", ref) + "," + call(ref, "startPlay", url) + ",{'wait':1100}";
    }

    /**
     * Checks for an exact match against every line printed so far; the quote-swapped expected line
     * is the failure message.
     */
    void has(String line) {
        line = line.replace('\'', '"');
        assertTrue(line, host.lines().contains(line));
    }

    /**
     * The player view sits two levels below the FloatWindowView, so this works only while a float
     * window holds the player.
     */
    static FloatWindowView window() {
        return (FloatWindowView) FloatWindowManager.getInstance().getPlayerView().getParent().getParent();
    }

    static WindowManager.LayoutParams frame(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    @Test
    public void hookRegistersEverythingAndFollowsTheApp() {
        run(HOOK);
        assertEquals(FloatPlayerModule.class, UniSDKEngine.getRegistered("Float-Player"));
        for (String n : new String[]{"Float-VideoPlayer", "Float-LivePlayer", "velrotor_float_video_player",
                "velrotor_float_live_player", "velrotor_float_player"}) {
            assertNotNull(n, UniSDKEngine.getRegistered(n));
        }
        List<String> seen = new ArrayList<>();
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleManager.OnActivityLifecycleListener() {
            public void onBecomeActive() {
                seen.add("active");
            }

            public void onEnterBackground() {
                seen.add("background");
            }
        });
        run("{'app':'background'}", "{'app':'foreground'}");
        // The page starts (active), then goes to the background and comes back.
        assertEquals(Arrays.asList("active", "background", "active"), seen);
    }

    @Test
    public void vodComponentPlaysAndReports() {
        // The video is 6 seconds long and plays at rate 2 without looping. Play/pause is clicked
        // between the two isPlaying calls; then resume and a seek to 5 run the video to its end
        // before the pip button is clicked.
        run(HOOK, make("velrotor_float_video_player", "vod"), call("vod", "setPlayerCallback", "'callback'"),
                call("vod", "setLoop", "false"), call("vod", "setRate", "2"),
                call("vod", "startPlay", "'https://v.example/a.mp4?duration=6'"), "{'wait':1100}",
                call("vod", "isPlaying", "'callback'"), "{'click':'btn_play_pause_icon'}", call("vod", "isPlaying", "'callback'"),
                call("vod", "resume", ""), call("vod", "seek", "5"), "{'wait':1100}",
                call("vod", "getDuration", "'callback'"), call("vod", "getCurrentTime", "'callback'"), "{'click':'btn_pip_icon'}");
        String cb = "callback vod.setPlayerCallback: {'data':";
        // Progress 2.0 matches rate 2 over the first 1100 ms wait, 5.0 the seek, and 6.0 the end
        // of the 6-second video, which also raises onPlayEnd; onPlayToFloat follows the pip click.
        for (String e : new String[]{"null,'type':'onPlayPrepared'}", "null,'type':'onPlayBegin'}", "2.0,'type':'onPlayProgress'}",
                "null,'type':'onPlayLoading'}", "null,'type':'onPlayLoadingEnd'}", "5.0,'type':'onPlayProgress'}",
                "6.0,'type':'onPlayProgress'}", "2006,'type':'onPlayEnd'}", "null,'type':'onPlayToFloat'}"}) {
            has(cb + e);
        }
        // The second answer must be the very next line, so the play/pause click between the two
        // calls prints nothing.
        int playing = host.lines().indexOf("callback vod.isPlaying: true");
        assertEquals("callback vod.isPlaying: false", host.lines().get(playing + 1));
        // After the end, both the duration and the position read 6.0.
        has("callback vod.getDuration: 6.0");
        has("callback vod.getCurrentTime: 6.0");
    }

    @Test
    public void fullScreenTakesTheNvueOverlayAlong() {
        run(HOOK, make("velrotor_float_video_player", "vod"), make("com.taobao.weex.ui.component.WXDiv", "nvue"),
                "{'prop':'nvue','name':'id','value':'velrotor_float_video_player_fullscreen_view'}",
                "{'new':'com.taobao.weex.ui.component.WXDiv','as':'bar','in':'nvue'}");
        ViewGroup nvue = ((WXDiv) host.ref("nvue")).getHostView();
        View bar = ((WXDiv) host.ref("bar")).getHostView();
        // The controls are the component's first child, captured before fullScreen moves them so
        // that the same view can be checked afterwards.
        View controls = ((FloatVideoPlayerComponent) host.ref("vod")).getHostView().getChildAt(0);
        run(call("vod", "fullScreen", ""), call("vod", "isFullScreen", "'callback'"));
        assertEquals(View.VISIBLE, controls.findViewById(R.id.btn_fullscreen_icon).getVisibility());
        // In full screen the nvue bar and the controls share one parent, and the page asks for
        // landscape.
        assertSame(controls.getParent(), bar.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity().getRequestedOrientation());
        // The back button leaves full screen. isFullScreen answered true before it and false
        // after, bar returns to the nvue div, the controls return to the component, and portrait
        // is requested again.
        run("{'click':'btn_back_icon'}", call("vod", "isFullScreen", "'callback'"));
        has("callback vod.isFullScreen: true");
        has("callback vod.isFullScreen: false");
        assertSame(nvue, bar.getParent());
        assertSame(((FloatVideoPlayerComponent) host.ref("vod")).getHostView(), controls.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity().getRequestedOrientation());
    }

    @Test
    public void liveComponentPlaysPausesAndLearnsTheSize() {
        run(HOOK, make("velrotor_float_live_player", "live"), call("live", "setPlayerCallback", "'callback'"),
                call("live", "startPlay", PORTRAIT + ",1"), "{'wait':200}", call("live", "isPlaying", "'callback'"),
                call("live", "pause", ""), call("live", "isPlaying", "'callback'"), call("live", "resume", ""),
                call("live", "setRenderMode", "1"), call("live", "isPlaying", "'callback'"));
        has("callback live.setPlayerCallback: {'data':null,'type':'onPlayBegin'}");
        // These must be the last three lines, so pause, resume and setRenderMode print nothing
        // themselves.
        assertEquals(Arrays.asList("callback live.isPlaying: true", "callback live.isPlaying: false", "callback live.isPlaying: true"),
                host.lines().subList(host.lines().size() - 3, host.lines().size()));
        TXLivePlayerView view = (TXLivePlayerView) ((FloatLivePlayerComponent) host.ref("live")).getHostView().getChildAt(0);
        // The view takes 720x1280 from the portrait URL's width and height.
        assertEquals(720, view.getVideoWidth());
        assertEquals(1280, view.getVideoHeight());
    }

    @Test
    public void combinedComponentSwitchesLiveToVodWithControls() {
        run(HOOK, make("velrotor_float_player", "p"), call("p", "setPlayerCallback", "'callback'"),
                call("p", "setPlayerVisible", "true"), call("p", "setControlEnable", "true"),
                call("p", "startLivePlay", "'rtmp://l.example/s',0"), "{'wait':200}", call("p", "startLivePlay", "'rtmp://l.example/s',0"));
        // The bar is found through the activity, so the control bar lives in the page's view tree;
        // setControlEnable(true) made it visible.
        View bottom = host.activity().findViewById(R.id.bottom_Layout);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        run(call("p", "startPlay", VOD), "{'wait':1100}", call("p", "setControlEnable", "false"));
        // setControlEnable(false) makes the bar INVISIBLE, which keeps its layout space.
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        // Live begins, the same URL reports begin again without a restart, then the VOD plays.
        assertEquals(3, host.lines().stream().filter(l -> l.endsWith("'onPlayBegin'}".replace('\'', '"'))).count());
        has("callback p.setPlayerCallback: {'data':null,'type':'onPlayPrepared'}");
        // At normal rate the 1100 ms wait yields progress 1.0, against 2.0 at rate 2 in
        // vodComponentPlaysAndReports.
        has("callback p.setPlayerCallback: {'data':1.0,'type':'onPlayProgress'}");
    }

    @Test
    public void floatWindowOpensIsDrivenAndGivesThePlayerBack() {
        run(HOOK, GRANT, make("Float-Player", "fp"), vodPlaying("vod", VOD));
        // The player is kept to check later that the window hands this same object to the next
        // video component.
        TXVodPlayer player = ((FloatVideoPlayerComponent) host.ref("vod")).getHostView().getVodPlayer();
        run(call("vod", "openFloatPlayer", "{'title':'t'},'callback'"), call("fp", "setFPCallback", "'callback'"));
        has("callback vod.openFloatPlayer: true");
        // setFPCallback came after the open, yet the open event still arrives: window events wait
        // until a callback is set.
        has("callback fp.setFPCallback: {'data':null,'type':'onOpenFloatPlayer'}");
        View controls = window().getControlView();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // A single overlay click hides visible controls and shows hidden ones.
        run("{'click':'overlay'}", "{'wait':600}");
        assertEquals(View.INVISIBLE, controls.getVisibility());
        run("{'click':'overlay'}", "{'wait':600}");
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Left alone for 5000 ms, visible controls hide again.
        run("{'wait':5000}");
        assertEquals(View.INVISIBLE, controls.getVisibility());
        run("{'click':'btn_play_pause_icon'}");
        // The play/pause click pauses the player, so its position stays still for the seek checks.
        assertFalse(player.isPlaying());
        float at = player.getCurrentPlaybackTime();
        run("{'click':'btn_kuaijin_icon'}");
        // btn_kuaijin_icon moves 15 seconds forward and btn_kuaitui_icon 15 seconds back, so the
        // position returns to at.
        assertEquals(at + 15, player.getCurrentPlaybackTime(), 0.001);
        run("{'click':'btn_kuaitui_icon'}");
        assertEquals(at, player.getCurrentPlaybackTime(), 0.001);
        run("{'click':'btn_switch_icon'}");
        // The switch button starts the app's entry activity and reports onRestoreFloatPlayer with
        // the data given to openFloatPlayer.
        has("started io.dcloud.PandoraEntryActivity");
        has("callback fp.setFPCallback: {'data':{'title':'t'},'type':'onRestoreFloatPlayer'}");
        // After the restore, making vod2 finds the window closed with the same data, and vod2
        // holds the very player that the window had.
        run(make("velrotor_float_video_player", "vod2"), call("fp", "isOpenFloatPlayer", ""));
        has("callback fp.setFPCallback: {'data':{'title':'t'},'type':'onCloseFloatPlayer'}");
        has("return fp.isOpenFloatPlayer: false");
        assertSame(player, ((FloatVideoPlayerComponent) host.ref("vod2")).getHostView().getVodPlayer());
    }

    @Test
    public void overlayPermissionIsAskedOnTheSettingsScreen() {
        // Without the grant, a check opens the overlay settings screen; the outcome arrives as an
        // activity result with request code 188.
        run(HOOK, make("Float-Player", "fp"), call("fp", "checkDrawOverlays", "'callback'"),
                "{'result':{'requestCode':188,'resultCode':0}}", call("fp", "checkDrawOverlays", "'callback'"), GRANT,
                "{'result':{'requestCode':1,'resultCode':0}}", "{'result':{'requestCode':188,'resultCode':0}}",
                "{'result':{'requestCode':188,'resultCode':0}}", call("fp", "checkDrawOverlays", "'callback'"));
        // host.lines() must equal this list exactly. The result with request code 1 prints
        // nothing, and after GRANT only two answers, both true, appear for the two 188 results and
        // the final check.
        assertEquals(Arrays.asList("started android.settings.action.MANAGE_OVERLAY_PERMISSION", "callback fp.checkDrawOverlays: false",
                "started android.settings.action.MANAGE_OVERLAY_PERMISSION", "callback fp.checkDrawOverlays: true",
                "callback fp.checkDrawOverlays: true"), host.lines());
    }

    @Test
    public void modulesWatchAndCloseTheWindow() {
        // vm and lm are the video and live modules; vm's callback is set before any window opens.
        run(HOOK, GRANT, make("Float-VideoPlayer", "vm"), make("Float-LivePlayer", "lm"), call("vm", "setFPCallback", "'callback'"),
                vodPlaying("vod", VOD));
        TXVodPlayer player = ((FloatVideoPlayerComponent) host.ref("vod")).getHostView().getVodPlayer();
        run(call("vod", "openFloatPlayer", "{'a':1},'callback'"), call("vm", "isOpenFloatPlayer", ""),
                call("lm", "openFloatPlayer", "{},'callback'"), call("vm", "closeFloatPlayer", "'callback'"), call("vm", "isOpenFloatPlayer", ""));
        has("callback vm.setFPCallback: {'data':null,'type':'onOpenFloatPlayer'}");
        has("return vm.isOpenFloatPlayer: true");
        // The live module's openFloatPlayer is called while the video window is open and answers
        // false.
        has("callback lm.openFloatPlayer: false");
        has("callback vm.setFPCallback: {'data':{'a':1},'type':'onCloseFloatPlayer'}");
        has("return vm.isOpenFloatPlayer: false");
        // vm.closeFloatPlayer reports the data given at open and leaves the player paused.
        assertFalse(player.isPlaying());
        // Repeats the same sequence for a live component, with lm's callback set first.
        run(call("lm", "setFPCallback", "'callback'"), make("velrotor_float_live_player", "live"), call("live", "startPlay", PORTRAIT + ",1"),
                "{'wait':200}", call("live", "openFloatPlayer", "{'room':'r3'},'callback'"), call("lm", "isOpenFloatPlayer", ""),
                call("lm", "closeFloatPlayer", "'callback'"), call("lm", "isOpenFloatPlayer", ""));
        has("callback lm.setFPCallback: {'data':null,'type':'onOpenFloatPlayer'}");
        has("return lm.isOpenFloatPlayer: true");
        has("callback lm.setFPCallback: {'data':{'room':'r3'},'type':'onCloseFloatPlayer'}");
        has("return lm.isOpenFloatPlayer: false");
    }

    @Test
    public void backgroundOpensTheWindowAndForegroundTakesThePlayerBackPaused() {
        // The first pass pauses before going to the background; the second resumes and sets
        // auto-open with data {'p':1} beforehand.
        run(HOOK, GRANT, make("Float-Player", "fp"), call("fp", "setFPCallback", "'callback'"),
                make("velrotor_float_player", "p"), call("p", "startPlay", VOD), "{'wait':1100}",
                call("p", "pause", ""), "{'app':'background'}", call("fp", "isOpenFloatPlayer", ""), call("p", "isPlaying", "'callback'"),
                "{'app':'foreground'}", call("p", "resume", ""),
                call("p", "setAutoOpenFloatPlayer", "true,{'p':1}"), "{'app':'background'}", call("fp", "isOpenFloatPlayer", ""),
                "{'app':'foreground'}", call("p", "isPlaying", "'callback'"), call("fp", "isOpenFloatPlayer", ""));
        // Without auto-open, the background leaves the paused player where it is.
        assertEquals(Arrays.asList("return fp.isOpenFloatPlayer: false", "callback p.isPlaying: false"), host.lines().stream()
                .filter(l -> l.startsWith("return fp.isOpen") || l.startsWith("callback p.isPlaying")).limit(2)
                .collect(java.util.stream.Collectors.toList()));
        // The last five lines, in order: going to the background with auto-open opens the window,
        // and the foreground closes it with {'p':1} and hands the player back paused. The lines
        // are rewritten with single quotes to match the expected strings.
        assertEquals(Arrays.asList("callback fp.setFPCallback: {'data':null,'type':'onOpenFloatPlayer'}", "return fp.isOpenFloatPlayer: true",
                "callback fp.setFPCallback: {'data':{'p':1},'type':'onCloseFloatPlayer'}", "callback p.isPlaying: false",
                "return fp.isOpenFloatPlayer: false"), host.lines().subList(host.lines().size() - 5, host.lines().size()).stream()
                .map(l -> l.replace('"', '\'')).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void destroyedPlayersLeaveNoVideoViewBehind() {
        // Each of the three player views is made directly on the activity, destroyed, then set up
        // again.
        for (FloatWindowPlayerView player : new FloatWindowPlayerView[]{new TXPlayerView(host.activity()),
                new TXLivePlayerView(host.activity()), new TXVodPlayerView(host.activity())}) {
            player.destroyPlayer();
            if (player instanceof TXPlayerView) ((TXPlayerView) player).createVodPlayer();
            else if (player instanceof TXLivePlayerView) ((TXLivePlayerView) player).initPlayerView();
            else ((TXVodPlayerView) player).initPlayerView();
            // Exactly one child remains afterwards, so the re-created video view is the only one
            // and none is left behind by the destroyed player.
            assertEquals(player.getClass().getSimpleName(), 1, ((ViewGroup) player).getChildCount());
        }
    }

    /**
     * Returns the width, height, x and y of the window's layout params.
     */
    static List<Integer> place(View window) {
        WindowManager.LayoutParams f = frame(window);
        return Arrays.asList(f.width, f.height, f.x, f.y);
    }

    @Test
    public void windowSizeFollowsVideoScreenAndSavedCorner() {
        // The screen is 320x470: the short side, or 6/10 of it unscaled, shaped like the video.
        run(HOOK, GRANT, vodPlaying("a", PORTRAIT), call("a", "openFloatPlayer", "{},'callback'"));
        // On the first open of the 720x1280 portrait video, the height is 320 (the short side) and
        // the width is 320*720/1280 = 180, at the top-left corner.
        assertEquals(Arrays.asList(180, 320, 0, 0), place(window()));
        // The window is closed directly through the manager; the preferences saved below then
        // shape the next window.
        FloatWindowManager.getInstance().closeFloatPlayer(true);
        Activity page = host.activity();
        // The saved choices are unscaled, not left and not top, so the next window is small and
        // sits at the bottom right.
        SharedPreUtil.saveScale(page, false);
        SharedPreUtil.saveLeft(page, false);
        SharedPreUtil.saveTop(page, false);
        run(vodPlaying("b", VOD), call("b", "openFloatPlayer", "{},'callback'"));
        // The 1280x720 video unscaled gets width 6/10 of 320 = 192 and height 192*720/1280 = 108.
        // Then x = 320-192 = 128 and y = 470-108 = 362 put it at the bottom right.
        assertEquals(Arrays.asList(192, 108, 128, 362), place(window()));
    }

    @Test
    public void doubleClickSwitchesScaleAndDragSnapsToACorner() {
        // Two overlay clicks in a row form a double click, and the 600 ms wait comes before the
        // checks.
        run(HOOK, GRANT, vodPlaying("vod", VOD), call("vod", "openFloatPlayer", "{},'callback'"),
                "{'click':'overlay'}", "{'click':'overlay'}", "{'wait':600}");
        FloatWindowView win = window();
        Activity page = host.activity();
        // The double click turned the window into the small 192x108 size and saved that choice as
        // unscaled.
        assertEquals(Arrays.asList(192, 108, 0, 0), place(win));
        assertFalse(SharedPreUtil.isScale(page));
        assertEquals(View.VISIBLE, win.getControlView().getVisibility());
        run("{'click':'overlay'}", "{'click':'overlay'}");
        assertEquals(Arrays.asList(320, 180, 0, 0), place(win));
        assertTrue(SharedPreUtil.isScale(page));
        // Snapping splits at the middle of the free space: x 64, y 181 for a 192x108 window.
        run("{'click':'overlay'}", "{'click':'overlay'}", "{'drag':[100,200]}", "{'wait':300}");
        // Dragged from 0,0 by 100,200: 100 > 64 snaps right to 128 and 200 > 181 snaps down to
        // 362, and both sides are saved.
        assertEquals(Arrays.asList(192, 108, 128, 362), place(win));
        assertEquals(Arrays.asList(false, false), Arrays.asList(SharedPreUtil.isLeft(page), SharedPreUtil.isTop(page)));
        // From 128,362 the drag by -100,-150 reaches 28,212: 28 < 64 snaps left to 0, and 212 >
        // 181 stays at the bottom.
        run("{'drag':[-100,-150]}", "{'wait':300}");
        assertEquals(Arrays.asList(192, 108, 0, 362), place(win));
        assertEquals(Arrays.asList(true, false), Arrays.asList(SharedPreUtil.isLeft(page), SharedPreUtil.isTop(page)));
    }

    @Test
    public void windowEventsWaitForTheCallbackInOrder() {
        // The first window opens and closes before vm has a callback; vod2 opens a second window
        // after the callback is set.
        run(HOOK, GRANT, make("Float-VideoPlayer", "vm"), vodPlaying("vod", VOD), call("vod", "openFloatPlayer", "{'n':1},'callback'"),
                call("vm", "closeFloatPlayer", "'callback'"), call("vm", "setFPCallback", "'callback'"),
                vodPlaying("vod2", VOD), call("vod2", "openFloatPlayer", "{'n':2},'callback'"));
        String cb = "callback vm.setFPCallback: ";
        // Held events are delivered in order once the callback is set and before the second open.
        // The close event carries the first open's data {'n':1}.
        assertEquals(Arrays.asList(cb + "{'data':null,'type':'onOpenFloatPlayer'}", cb + "{'data':{'n':1},'type':'onCloseFloatPlayer'}",
                cb + "{'data':null,'type':'onOpenFloatPlayer'}"), host.lines().stream().filter(l -> l.startsWith(cb))
                .map(l -> l.replace('"', '\'')).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void openingIsRefusedWithoutPermissionSizeOrBegunPlaybackAndWhileOpen() {
        // The requests, in order: vod before GRANT, idle which never played, the combined p with
        // nothing playing, vod after GRANT, and live while vod's window is open.
        run(HOOK, make("velrotor_float_live_player", "live"), call("live", "startPlay", PORTRAIT + ",0"),
                vodPlaying("vod", VOD), call("vod", "openFloatPlayer", "{},'callback'"), GRANT,
                make("velrotor_float_video_player", "idle"), call("idle", "openFloatPlayer", "{},'callback'"),
                make("velrotor_float_player", "p"), call("p", "openFloatPlayer", "{},'callback'"),
                call("vod", "openFloatPlayer", "{},'callback'"), call("live", "openFloatPlayer", "{},'callback'"));
        // Only four lines mention openFloatPlayer, so p's request prints no line with that name.
        assertEquals(Arrays.asList("callback vod.openFloatPlayer: false", "callback idle.openFloatPlayer: false",
                "callback vod.openFloatPlayer: true", "callback live.openFloatPlayer: false"),
                host.lines().stream().filter(l -> l.contains("openFloatPlayer")).collect(java.util.stream.Collectors.toList()));
    }
}
