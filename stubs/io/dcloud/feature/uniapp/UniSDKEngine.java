/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud.feature.uniapp;

import java.util.HashMap;
import java.util.Map;

/** The host's registry of JS module and component names. */
public class UniSDKEngine {
    private static final Map<String, Class<?>> modules = new HashMap<>();
    private static final Map<String, Class<?>> components = new HashMap<>();

    public static boolean registerModule(String name, Class<?> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String name, Class<?> componentClass) {
        components.put(name, componentClass);
        return true;
    }

    /** The class registered under name, as a module or a component; null when none is. */
    public static Class<?> getRegistered(String name) {
        Class<?> c = modules.get(name);
        return c != null ? c : components.get(name);
    }
}
