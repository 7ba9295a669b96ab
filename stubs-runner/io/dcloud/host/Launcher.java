/* Stand-in for the home screen (part of the host stand-in): what it reads of this app's launcher entries. */
package io.dcloud.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

public class Launcher {
    static final String[] ENTRIES = {"io.dcloud.PandoraEntry", "com.ixlevan.wrsicon1", "com.ixlevan.wrsicon2", "com.ixlevan.wrsicon3"};

    /** Each launcher entry of the app, enabled or not, as the PackageManager answers. */
    public static Map<String, Boolean> states() throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Map<String, Boolean> states = new LinkedHashMap<>();
        for (String entry : ENTRIES) {
            ComponentName name = new ComponentName(context, entry);
            int state = pm.getComponentEnabledSetting(name);
            states.put(entry, state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    ? pm.getActivityInfo(name, PackageManager.MATCH_DISABLED_COMPONENTS).enabled
                    : state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        }
        return states;
    }
}
