/*
 * Tests the icon-replacement functions in IndexKt, which are called as static methods through
 * "uts" steps. Each test uses a fresh Host and passes "callback" so that results print as callback
 * lines. Launcher.states then reports which entries are enabled: PandoraEntry and the three
 * aliases. The cases cover replace then reset, refused names, the effect of entryCls and of the
 * names list, and the restartSystemLauncher flag.
 */
package uts.sdk.modules.wrsUtsReplaceappicon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.dcloud.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplaceAppIconTest {
    /**
     * FN opens a "uts" step for IndexKt. Each use appends the method, the args and the closing
     * brace.
     */
    private static final String FN = "{\"uts\": \"uts.sdk.modules.wrsUtsReplaceappicon.IndexKt\", ";
    private static final String NAMES = "\"names\": [\"com.ixlevan.wrsicon1\", \"com.ixlevan.wrsicon2\", \"com.ixlevan.wrsicon3\"]";
    /**
     * STATES prints a map from each launcher entry name to whether it is enabled.
     */
    private static final String STATES = "{\"uts\": \"io.dcloud.host.Launcher\", \"method\": \"states\", \"args\": []}";

    private static List<String> run(String... steps) {
        // The steps are joined with commas into one array and run on a new Host, so each call
        // starts from the default entry states.
        return new Host(System.out).run("[" + String.join(",", steps) + "]");
    }

    @Test
    public void replaceSwitchesTheLauncherEntryAndResetRestoresIt() {
        List<String> lines = run(
                FN + "\"method\": \"UTSReplaceAppIconByJs\", \"args\": [{\"iconName\": \"com.ixlevan.wrsicon2\", " + NAMES + "}, \"callback\"]}",
                STATES,
                FN + "\"method\": \"UTSResetAppIconByJs\", \"args\": [{" + NAMES + "}, \"callback\"]}",
                STATES,
                FN + "\"method\": \"UTSSupportsAlternateIconsByJs\", \"args\": []}",
                FN + "\"method\": \"UTSGetCurrentAppIconNameByJs\", \"args\": []}");
        assertEquals("callback IndexKt.UTSReplaceAppIconByJs: {\"flag\":true}", lines.get(0));
        // After replacing with wrsicon2, only that alias may be enabled, and PandoraEntry is
        // disabled.
        assertEquals("return Launcher.states: {\"io.dcloud.PandoraEntry\":false,\"com.ixlevan.wrsicon1\":false,"
                + "\"com.ixlevan.wrsicon2\":true,\"com.ixlevan.wrsicon3\":false}", lines.get(1));
        assertEquals("callback IndexKt.UTSResetAppIconByJs: {\"flag\":true}", lines.get(2));
        // Reset must enable PandoraEntry again and disable every listed alias.
        assertEquals("return Launcher.states: {\"io.dcloud.PandoraEntry\":true,\"com.ixlevan.wrsicon1\":false,"
                + "\"com.ixlevan.wrsicon2\":false,\"com.ixlevan.wrsicon3\":false}", lines.get(3));
        assertEquals("return IndexKt.UTSSupportsAlternateIconsByJs: true", lines.get(4));
        assertEquals("return IndexKt.UTSGetCurrentAppIconNameByJs: null", lines.get(5));
    }

    @Test
    public void replaceRefusesMissingAndUnlistedNamesAndLeavesTheEntries() {
        List<String> lines = run(
                FN + "\"method\": \"UTSReplaceAppIconByJs\", \"args\": [{\"iconName\": \"com.ixlevan.wrsicon4\", " + NAMES + "}, \"callback\"]}",
                FN + "\"method\": \"UTSReplaceAppIconByJs\", \"args\": [{" + NAMES + "}, \"callback\"]}",
                STATES);
        // wrsicon4 is not in the names list, so it is refused as invalid. A missing iconName is
        // refused as null. The states check below confirms that neither call changed any entry.
        assertEquals("callback IndexKt.UTSReplaceAppIconByJs: {\"flag\":false,\"msg\":\"iconName is invalid\"}", lines.get(0));
        assertEquals("callback IndexKt.UTSReplaceAppIconByJs: {\"flag\":false,\"msg\":\"iconName is null\"}", lines.get(1));
        assertEquals("return Launcher.states: {\"io.dcloud.PandoraEntry\":true,\"com.ixlevan.wrsicon1\":false,"
                + "\"com.ixlevan.wrsicon2\":false,\"com.ixlevan.wrsicon3\":false}", lines.get(2));
    }

    @Test
    public void onlyListedAliasesAndTheGivenEntryClassAreSwitched() {
        // The first call gives no names list. The second names wrsicon1 as entryCls. The final
        // states require wrsicon1 to end disabled and wrsicon3 enabled.
        List<String> lines = run(
                FN + "\"method\": \"UTSReplaceAppIconByJs\", \"args\": [{\"iconName\": \"com.ixlevan.wrsicon1\"}, \"callback\"]}",
                FN + "\"method\": \"UTSReplaceAppIconByJs\", \"args\": [{\"iconName\": \"com.ixlevan.wrsicon3\", "
                        + "\"entryCls\": \"com.ixlevan.wrsicon1\"}, \"callback\"]}",
                STATES);
        assertEquals("return Launcher.states: {\"io.dcloud.PandoraEntry\":false,\"com.ixlevan.wrsicon1\":false,"
                + "\"com.ixlevan.wrsicon2\":false,\"com.ixlevan.wrsicon3\":true}", lines.get(2));
    }

    @Test
    public void restartSystemLauncherKillsTheHomeAppsAndMustBeBoolean() {
        Context context = RuntimeEnvironment.getApplication();
        // A home intent with the HOME and DEFAULT categories is made to resolve to one package, so
        // the plug-in has a launcher to find.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.home";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(home, launcher);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Nothing has been passed to killBackgroundProcesses yet, so the later assertion can only
        // be satisfied by the call under test.
        assertNull(shadowOf(am).getBackgroundPackage());

        // The first call passes restartSystemLauncher as the string "yes". The second passes the
        // boolean true.
        List<String> lines = run(
                FN + "\"method\": \"UTSReplaceAppIconByJs\", \"args\": [{\"iconName\": \"com.ixlevan.wrsicon2\", "
                        + "\"restartSystemLauncher\": \"yes\"}, \"callback\"]}",
                FN + "\"method\": \"UTSReplaceAppIconByJs\", \"args\": [{\"iconName\": \"com.ixlevan.wrsicon2\", "
                        + "\"restartSystemLauncher\": true}, \"callback\"]}");
        // The string value is expected to fail a Boolean cast inside the function. Host reports
        // this as an error line carrying the unwrapped exception, instead of a callback.
        assertEquals("error IndexKt.UTSReplaceAppIconByJs: java.lang.ClassCastException: class java.lang.String "
                + "cannot be cast to class java.lang.Boolean (java.lang.String and java.lang.Boolean are in module "
                + "java.base of loader 'bootstrap')", lines.get(0));
        assertEquals("callback IndexKt.UTSReplaceAppIconByJs: {\"flag\":true}", lines.get(1));
        // The shadow ActivityManager records the package last passed to killBackgroundProcesses.
        // Here that must be the fake launcher.
        assertEquals("com.example.home", shadowOf(am).getBackgroundPackage());
    }
}
