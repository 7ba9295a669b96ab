/*
 * Robolectric tests for CameraViewComponent, driven by Host scripts. Small helpers build the
 * script text: NEW creates the component as "cam", call renders a method step, and run wraps the
 * steps into one array. The tests check results in three ways: through the printed event and
 * return lines, through the files those events name, and through the CameraView held inside the
 * component's host view. They cover capture, video, activity pause and resume, a denied camera
 * permission, a null file result, and how facing and flash props map onto the view.
 */
package uts.sdk.modules.ainuoCameraView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.host.Host;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class CameraViewComponentTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String NEW = "{\"new\": \"uts.sdk.modules.ainuoCameraView.CameraViewComponent\", \"as\": \"cam\"},";

    /**
     * For example, call("setZoom", 2) gives {"call": "cam", "method": "setZoom", "args": [2]}
     * followed by a comma, so several calls can be concatenated.
     */
    private static String call(String method, Object... args) {
        return "{\"call\": \"cam\", \"method\": \"" + method + "\", \"args\": " + JSON.toJSONString(args) + "},";
    }

    private static List<String> run(Host host, String steps) {
        // The regex ",$" drops only the final comma, so every piece can end with one. For example,
        // "a},b}," becomes "[a},b}]".
        return host.run("[" + steps.replaceAll(",$", "") + "]");
    }

    /** The details of the events named name, in order. */
    private static List<JSONObject> events(List<String> lines, String name) {
        List<JSONObject> found = new ArrayList<>();
        for (String line : lines) {
            // Event lines look like "event cam <name>: <json>". The first ": " comes right after
            // the name, so the text after it is the JSON, and only its "detail" object is kept.
            if (line.startsWith("event cam " + name + ": ")) {
                found.add(JSON.parseObject(line.substring(line.indexOf(": ") + 2)).getJSONObject("detail"));
            }
        }
        return found;
    }

    /** Asserts the file exists and its (first) image is 1920x1080, the size the component selects. */
    private static void assertImage(JSONObject detail) {
        File f = new File(detail.getString("path"));
        // The file's parent must be the external cache directory itself, not a folder below it.
        assertTrue(f.getPath(), f.isFile() && f.getParentFile().equals(RuntimeEnvironment.getApplication().getExternalCacheDir()));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels. The reported
        // size is then checked against the size decoded from the file.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        assertEquals("1920x1080", o.outWidth + "x" + o.outHeight);
        assertEquals("1920x1080", detail.getIntValue("width") + "x" + detail.getIntValue("height"));
    }

    private static CameraView cameraView(Host host) {
        // The component's host view is a ViewGroup whose first child is expected to be the
        // CameraView.
        return (CameraView) ((ViewGroup) ((UniComponent<?>) host.ref("cam")).getHostView()).getChildAt(0);
    }

    @Test
    public void picturesVideosAndStatesReachJs() {
        Host host = new Host(System.out);
        // From Android 13 the storage write permission is always denied: the camera opens without it.
        run(host, "{\"grant\": [\"android.permission.RECORD_AUDIO\", \"" + CAMERA + "\"]},"
                + NEW + "{\"prop\": \"cam\", \"name\": \"facing\", \"value\": \"front\"},"
                + call("takePicture") + call("takePictureSnapshot") + call("takeVideo") + call("isTakingVideo")
                + "{\"wait\": 500}," + call("stopVideo") + call("takeVideoSnapshot", 0) + "{\"wait\": 300}," + call("stopVideo")
                + call("isTakingVideo") + call("setZoom", 2));
        // host.lines() is the same live list that run fills, so this reference also sees the lines
        // of the second run further down.
        List<String> lines = host.lines();
        assertEquals(1, events(lines, "opened").size());
        List<JSONObject> pictures = events(lines, "picture");
        assertEquals(2, pictures.size());
        // Picture events come in call order, so index 0 is takePicture and index 1 is
        // takePictureSnapshot.
        assertEquals(false, pictures.get(0).getBoolean("snapshot"));
        assertEquals(true, pictures.get(1).getBoolean("snapshot"));
        assertEquals("front", pictures.get(1).getString("facing"));
        List<JSONObject> videos = events(lines, "video");
        assertEquals(2, videos.size());
        assertEquals(true, videos.get(1).getBoolean("snapshot"));
        for (JSONObject media : pictures) {
            assertImage(media);
        }
        for (JSONObject media : videos) {
            assertImage(media);
        }
        // Frames are recorded until stopVideo: ten a second.
        long frame = new File(pictures.get(0).getString("path")).length();
        // The first video spans the 500 ms wait between takeVideo and stopVideo. The assertion
        // fixes it at exactly six frames, each the byte length of the first picture.
        assertEquals(6 * frame, new File(videos.get(0).getString("path")).length());
        assertTrue(lines.contains("return cam.isTakingVideo: true"));
        assertTrue(lines.contains("return cam.isTakingVideo: false"));
        // After setZoom(2), the test expects the view to still report a zoom of 1.
        assertEquals(1f, cameraView(host).getZoom(), 0f);

        // The activity's pause closes the camera and its resume opens it again, until unmount.
        run(host, "{\"app\": \"pause\"}," + call("isOpened") + "{\"app\": \"resume\"}," + call("isOpened")
                + "{\"remove\": \"cam\"}, {\"app\": \"pause\"}, {\"app\": \"resume\"}," + call("isOpened"));
        // The only "isOpened: true" line anchors the check. The lines at end-3 and end-2 must be
        // the closed event and "isOpened: false", and the line at end-1 must be the reopened
        // event.
        int end = lines.indexOf("return cam.isOpened: true");
        assertEquals(List.of("event cam closed: {\"detail\":{}}", "return cam.isOpened: false"), lines.subList(end - 3, end - 1));
        assertTrue(lines.get(end - 1).startsWith("event cam opened"));
        // Everything after the anchor is the single null answer. This shows that neither the
        // removal nor the later pause and resume printed anything.
        assertEquals(List.of("return cam.isOpened: null"), lines.subList(end + 1, lines.size()));
    }

    @Test
    public void deniedPermissionKeepsTheCameraClosed() {
        // The camera permission is denied before the host exists, so the component is created
        // without it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        Host host = new Host(System.out);
        // The host is new, so the returned list holds exactly these steps' output: one error event
        // each for takePicture and takeVideo, no opened event, and no opening after pause and
        // resume.
        List<String> lines = run(host, "{\"grant\": [\"android.permission.RECORD_AUDIO\", \"android.permission.WRITE_EXTERNAL_STORAGE\"]},"
                + NEW + call("takePicture") + call("takeVideo") + "{\"app\": \"pause\"}, {\"app\": \"resume\"}," + call("isOpened"));
        assertEquals(List.of("event cam error: {\"detail\":{\"reason\":4,\"message\":\"camera closed\"}}",
                "event cam error: {\"detail\":{\"reason\":5,\"message\":\"camera closed\"}}",
                "return cam.isOpened: false"), lines);
    }

    @Test
    public void unsavedFileReachesTheCallerAsNull() {
        List<File> got = new ArrayList<>();
        // The Kotlin lambda must return Unit. Calling onFileReady(null) must still reach it once,
        // with null.
        new UtsFileCallback(file -> {
            got.add(file);
            return Unit.INSTANCE;
        }).onFileReady(null);
        // The expected value is built with singletonList because it accepts a null element.
        assertEquals(java.util.Collections.singletonList(null), got);
    }

    @Test
    public void facingAndFlashPropsAndMethodsAfterUnload() {
        Host host = new Host(System.out);
        run(host, NEW);
        CameraView view = cameraView(host);
        // Each row is a prop name, the value sent, and the expected enum name. The rows run in
        // order against one view, so a row can depend on the row before it. The "side" row comes
        // right after "back" and expects FRONT, so an unknown facing value is not simply left at
        // the last value.
        String[][] cases = {
            {"facing", "front", "FRONT"}, {"facing", "", "FRONT"}, {"facing", "back", "BACK"}, {"facing", "side", "FRONT"},
            {"flash", "torch", "TORCH"}, {"flash", "blink", "TORCH"}, {"flash", "auto", "AUTO"}, {"flash", "off", "OFF"},
        };
        for (String[] c : cases) {
            // Prop values are sent as JSON strings. Host.prop calls the method annotated with the
            // matching WXComponentProp name.
            run(host, "{\"prop\": \"cam\", \"name\": \"" + c[0] + "\", \"value\": \"" + c[1] + "\"}");
            assertEquals(c[0] + "=" + c[1], c[2], (c[0].equals("facing") ? view.getFacing() : view.getFlash()).name());
        }

        // After unmount the view is gone: methods do nothing and states are null.
        List<String> lines = run(host, "{\"remove\": \"cam\"}," + call("open") + call("takePicture") + call("takeVideo")
                + call("stopVideo") + call("setZoom", 0.5) + call("isTakingPicture") + call("isOpened"));
        assertEquals(List.of("return cam.isTakingPicture: null", "return cam.isOpened: null"), lines);
        // The view captured before the removal must report that it is closed.
        assertEquals(false, view.isOpened());
    }
}
