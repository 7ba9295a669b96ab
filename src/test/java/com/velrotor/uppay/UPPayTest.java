/*
 * Tests for the UPPay plug-in, driven through Host scripts. The first test runs the hook, waits
 * for CheckUtil.enable to turn false, then calls the check directly and pumps the main looper
 * until the posted answer arrives. The second test captures standard output and keeps only the
 * lines that start with "sdk UnifyPay.onResponse". The third test sets and clears the listener on
 * the singleton manager, so other tests start with no listener.
 */
package com.velrotor.uppay;

import android.os.Looper;

import com.velrotor.uppay.util.CheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UPPayTest {
    /**
     * Opens a "start" step for the host's entry Activity and its extras. The step is complete only
     * when the extras and a closing "}}" are appended after it.
     */
    private static final String ENTRY = "{\"start\": \"io.dcloud.host.wxapi.WXEntryActivity\", \"extras\": {";
    /**
     * The token extra, with its trailing separator. Only the cases that are meant to carry the
     * token include it.
     */
    private static final String TOKEN = "\"wx_token_key\": \"com.tencent.mm.openapi.token\", ";

    @Test
    public void hookActivationIsRefused() throws Exception {
        Host host = new Host(System.out);
        host.run("[{\"hook\": \"com.velrotor.uppay.UPPayAppProxy\"}]");
        // The hook's outcome arrives asynchronously. Each wait step lets 100 ms of looper time
        // pass, for at most 300 rounds, which is about 30 seconds of looper time.
        for (int i = 0; i < 300 && CheckUtil.enable; i++) {
            host.run("[{\"wait\": 100}]");
        }
        assertFalse(CheckUtil.enable);

        // the check itself: the service can't be reached, so it answers false with why, on the main thread
        List<Object> answer = new ArrayList<>();
        // The answer list collects three values: enable, msg, and whether the callback ran on the
        // main looper.
        CheckUtil.getInstance().check(RuntimeEnvironment.getApplication(), (enable, msg) ->
                answer.addAll(Arrays.asList(enable, msg, Looper.myLooper() == Looper.getMainLooper())));
        // Each round sleeps 20 ms of real time so background work can finish, then idles the main
        // looper so a posted callback can run. There are at most 300 rounds, about 6 seconds.
        for (int i = 0; i < 300 && answer.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(false, answer.get(0));
        // The received text is also the failure message, so a mismatch shows what the check
        // actually said.
        assertTrue((String) answer.get(1), ((String) answer.get(1)).contains("auth.example"));
        assertEquals(true, answer.get(2));
    }

    @Test
    public void hookHandsOnlyMiniProgramResponsesToUnifyPay() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard output is swapped for an auto-flushing buffer so that every printed line can be
        // filtered afterwards, including lines that don't go through Host. The finally block
        // restores the original stream even if run throws.
        PrintStream out = System.out;
        PrintStream caught = new PrintStream(buf, true);
        System.setOut(caught);
        try {
            // Five starts are run. A type-19 launch with the token goes to the host entry
            // Activity. A type-5 launch is sent. A launch without the token is sent. A launch goes
            // to another Activity. A launch goes to the test's own WXEntryActivity, which stays
            // open. The assertion below expects output only for the first and the last.
            new Host(caught).run("[{\"hook\": \"com.velrotor.uppay.UPPayAppProxy\"},"
                    + ENTRY + "\"_wxapi_command_type\": 19, " + TOKEN + "\"_launch_wxminiprogram_ext_msg\": \"ok\"}},"
                    + ENTRY + "\"_wxapi_command_type\": 5, " + TOKEN + "\"_launch_wxminiprogram_ext_msg\": \"type 5\"}},"
                    + ENTRY + "\"_wxapi_command_type\": 19, \"_launch_wxminiprogram_ext_msg\": \"no token\"}},"
                    + "{\"start\": \"io.dcloud.PandoraEntryActivity\", \"extras\": {\"_wxapi_command_type\": 19, "
                    + TOKEN + "\"_launch_wxminiprogram_ext_msg\": \"other activity\"}},"
                    + "{\"start\": \"com.velrotor.uppay.wxapi.WXEntryActivity\", \"extras\": {\"_wxapi_command_type\": 19, "
                    + TOKEN + "\"_launch_wxminiprogram_ext_msg\": \"stays open\"}}]");
        } finally {
            System.setOut(out);
        }
        List<String> received = new ArrayList<>();
        // Splitting on "\n" and trimming each line also removes a trailing "\r" if println writes
        // a CRLF separator.
        for (String line : buf.toString().split("\n")) {
            if (line.startsWith("sdk UnifyPay.onResponse")) {
                received.add(line.trim());
            }
        }
        // an entry Activity created and then resumed with the same intent hands it on once
        assertEquals(Arrays.asList("sdk UnifyPay.onResponse: {\"type\":19,\"errCode\":0,\"extMsg\":\"ok\",\"paid\":false}",
                "sdk UnifyPay.onResponse: {\"type\":19,\"errCode\":0,\"extMsg\":\"stays open\",\"paid\":false}"), received);
    }

    @Test
    public void managerRelaysResultToItsListener() {
        // The manager is a singleton, so its listener starts out cleared. A result with no
        // listener must then pass without reaching anyone.
        UPPayManager manager = UPPayManager.getInstance();
        manager.setUnifyPayListener(null);
        manager.onUnifyPayResult("1000", "no listener yet");
        List<String> got = new ArrayList<>();
        manager.setUnifyPayListener((code, info) -> got.add(code + " " + info));
        manager.onUnifyPayResult("1000", "unpaid");
        // The listener is cleared again so that this lambda does not stay on the singleton for
        // later tests.
        manager.setUnifyPayListener(null);
        assertEquals(Arrays.asList("1000 unpaid"), got);
    }
}
