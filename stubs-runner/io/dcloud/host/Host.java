/*
 * Stand-in for the uni-app host (not served by any registry): the part that runs a page. It runs a
 * JSON script of steps under Robolectric and prints one line for each thing the host sees. It holds
 * no plug-in's logic: every result comes from the plug-ins.
 */
package io.dcloud.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.component.WXComponentProp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSCallback;
import io.dcloud.uts.UTSJSONObject;
import io.dcloud.uts.component.UTSComponent;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every step shares three things: a page Activity, a UniSDKInstance with its root container (both
 * built lazily by page()), and a name-to-object map. Everything a caller can observe goes through
 * print into one growing list.
 */
public class Host {
    private final PrintStream out;
    /**
     * The same list is returned by run and by lines() every time. References held by callers
     * therefore keep seeing output from later runs.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Insertion order matters here. It sets the order in which lifecycle and activity results
     * reach plug-ins, and it decides which name nameOf finds first. Reusing an "as" name replaces
     * the object but keeps its original position.
     */
    private final Map<String, Object> refs = new LinkedHashMap<>();
    /**
     * Stays null until page() first runs. instance and root are created in that same call.
     */
    private ActivityController<PandoraEntryActivity> page;
    private UniSDKInstance instance;
    private AbsVContainer<ViewGroup> root;

    public Host(PrintStream out) {
        this.out = out;
    }

    /** Runs a JSON array of steps; returns every line printed so far. */
    public List<String> run(String script) {
        // Step errors are caught inside step, so the remaining steps still run. Idling after each
        // step runs posted main-thread work and reports started Activities before the next step
        // begins.
        for (Object step : JSON.parseArray(script)) {
            step((JSONObject) step);
            idle();
        }
        return lines;
    }

    public List<String> lines() {
        return lines;
    }

    /** What a step created under its "as" name. */
    public Object ref(String name) {
        // Returns null for a name no step has used. A removed component stays in the map, so its
        // ref still resolves.
        return refs.get(name);
    }

    public Activity activity() {
        return page().get();
    }

    /**
     * The line is stored before it is echoed, so the list order always matches the order of print
     * calls.
     */
    void print(String line) {
        lines.add(line);
        out.println(line);
    }

    private ActivityController<PandoraEntryActivity> page() {
        if (page == null) {
            // setup() drives the Activity through create, start, postCreate, resume and visible,
            // so the page is in the resumed state from the start.
            page = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
            instance = new UniSDKInstance(page.get());
            // The ref name is looked up when each event fires. An event therefore shows the "as"
            // name once the component is in refs, and the simple class name before that.
            instance.setEventListener((component, type, params) ->
                    print("event " + nameOf(component) + " " + type + ": " + json(params)));
            // The root container uses the Activity's content view as its host view, so components
            // added to root appear in the page.
            root = new AbsVContainer<ViewGroup>(instance, null, new AbsComponentData<>()) {
                @Override
                protected ViewGroup initComponentHostView(android.content.Context context) {
                    return page.get().findViewById(android.R.id.content);
                }
            };
            // The root's host view must exist before create() adds component views to it.
            root.createViewImpl();
        }
        return page;
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Keys are tested in a fixed order, and the first match wins. A step holding both "new" and
     * "call" is therefore treated as a creation. Any exception becomes an "error <step json>:
     * <cause>" line.
     */
    private void step(JSONObject s) {
        try {
            if (s.containsKey("hook")) {
                ((UniAppHookProxy) Class.forName(s.getString("hook")).getDeclaredConstructor().newInstance()).onCreate(app());
            } else if (s.containsKey("new")) {
                create(s.getString("new"), s.getString("as"), s.getJSONArray("args"), s.getString("in"));
            } else if (s.containsKey("remove")) {
                // Only components can be removed. destroy() is called, but the entry stays in
                // refs, so later calls still reach the destroyed object.
                Object o = refs.get(s.getString("remove"));
                if (o instanceof UniComponent) {
                    ((UniComponent<?>) o).destroy();
                } else {
                    print("unknown ref: " + s.getString("remove"));
                }
            } else if (s.containsKey("call")) {
                String ref = s.getString("call");
                Object target = refs.get(ref);
                // An unknown ref prints a line and skips the step without raising an error.
                if (target == null) {
                    print("unknown ref: " + ref);
                    return;
                }
                call(target.getClass(), target, ref, s.getString("method"), s.getJSONArray("args"));
            } else if (s.containsKey("uts")) {
                Class<?> c = Class.forName(s.getString("uts"));
                // The page and instance are built before the static function runs, exactly as for
                // instance calls on components.
                page();
                // The label uses the simple class name, giving lines such as "return
                // IndexKt.UTSSupportsAlternateIconsByJs: true".
                call(c, null, c.getSimpleName(), s.getString("method"), s.getJSONArray("args"));
            } else if (s.containsKey("prop")) {
                prop(s.getString("prop"), s.getString("name"), s.get("value"));
            } else if (s.containsKey("wait")) {
                waitFor(s.getLongValue("wait"));
            } else if (s.containsKey("grant")) {
                for (Object p : s.getJSONArray("grant")) {
                    // Overlay permission is not a runtime grant. It is enabled through
                    // ShadowSettings; every other name is granted on the shadow application.
                    if ("android.permission.SYSTEM_ALERT_WINDOW".equals(p)) {
                        ShadowSettings.setCanDrawOverlays(true);
                    } else {
                        shadowOf(app()).grantPermissions((String) p);
                    }
                }
            } else if (s.containsKey("app")) {
                lifecycle(s.getString("app"));
            } else if (s.containsKey("result")) {
                JSONObject r = s.getJSONObject("result");
                // Every module and component receives the result, in ref order, with a null data
                // Intent.
                for (Object o : refs.values()) {
                    if (o instanceof UniModule) {
                        ((UniModule) o).onActivityResult(r.getIntValue("requestCode"), r.getIntValue("resultCode"), null);
                    } else if (o instanceof UniComponent) {
                        ((UniComponent<?>) o).onActivityResult(r.getIntValue("requestCode"), r.getIntValue("resultCode"), null);
                    }
                }
            } else if (s.containsKey("click")) {
                // "overlay" targets the newest overlay window. Any other value is looked up as a
                // resource id name.
                View v = "overlay".equals(s.getString("click")) ? lastOverlay() : findView(s.getString("click"));
                if (v == null) {
                    print("no view: " + s.getString("click"));
                } else {
                    tap(v);
                }
            } else if (s.containsKey("drag")) {
                JSONArray d = s.getJSONArray("drag");
                if (lastOverlay() == null) {
                    print("no overlay window");
                } else {
                    drag(lastOverlay(), d.getFloatValue(0), d.getFloatValue(1));
                }
            } else if (s.containsKey("start")) {
                Intent intent = new Intent(app(), Class.forName(s.getString("start")));
                JSONObject extras = s.getJSONObject("extras");
                if (extras != null) {
                    intent.putExtras(bundle(extras));
                }
                // The Activity is only created at first. One that calls finish in onCreate is
                // destroyed; any other is driven through start, postCreate, resume and visible.
                ActivityController<? extends Activity> started = Robolectric.buildActivity(Class.forName(s.getString("start")).asSubclass(Activity.class), intent).create();
                if (started.get().isFinishing()) {
                    started.destroy(); // as Android does for an Activity that finishes in onCreate
                } else {
                    started.start().postCreate(null).resume().visible();
                }
            } else if (s.containsKey("field")) {
                Class<?> c = Class.forName(s.getString("field"));
                // Reads a public static field by name and prints it like a return value, as
                // "return <Class>.<name>: <json>".
                print("return " + c.getSimpleName() + "." + s.getString("name") + ": " + json(c.getField(s.getString("name")).get(null)));
            } else if (s.containsKey("dump")) {
                Object o = refs.get(s.getString("dump"));
                // "overlay" takes priority only while an overlay window exists. Otherwise it is
                // looked up in refs like any other name.
                if ("overlay".equals(s.getString("dump")) && lastOverlay() != null) {
                    dump(lastOverlay(), "");
                } else if (o instanceof UniComponent) {
                    dump(((UniComponent<?>) o).getHostView(), "");
                } else {
                    print("unknown ref: " + s.getString("dump"));
                }
            } else {
                print("unknown step: " + s);
            }
        } catch (Exception e) {
            print("error " + s + ": " + cause(e));
        }
    }

    /** in: the ref of a component whose view holds this one's, instead of the page. */
    private void create(String name, String as, JSONArray args, String in) throws Exception {
        // Names registered with UniSDKEngine take precedence. Anything else must be a fully
        // qualified class name.
        Class<?> c = UniSDKEngine.getRegistered(name);
        if (c == null) {
            c = Class.forName(name);
        }
        Object o;
        if (UniComponent.class.isAssignableFrom(c)) {
            page();
            // The component must offer an (instance, parent, data) constructor as its first public
            // constructor.
            UniComponent<?> component = (UniComponent<?>) c.getConstructors()[0].newInstance(instance, root, new AbsComponentData<>());
            // The component is stored before createViewImpl runs, so events fired during view
            // creation already print under its ref name.
            refs.put(as, component);
            component.createViewImpl();
            (in != null ? (ViewGroup) ((UniComponent<?>) refs.get(in)).getHostView() : root.getHostView()).addView(component.getHostView());
            o = component;
        } else if (args != null) {
            java.lang.reflect.Constructor<?> k = null;
            for (java.lang.reflect.Constructor<?> each : c.getConstructors()) {
                if (fits(args, each.getParameterTypes())) {
                    k = each;
                }
            }
            o = k.newInstance(values(args, k.getParameterTypes(), as));
        } else {
            // Without args, the no-argument constructor is used. A module is also given the page's
            // instance in both instance fields.
            o = c.getDeclaredConstructor().newInstance();
            if (o instanceof UniModule) {
                page();
                ((UniModule) o).mUniSDKInstance = instance;
                ((UniModule) o).mWXSDKInstance = instance;
            }
        }
        refs.put(as, o);
    }

    private void call(Class<?> c, Object target, String ref, String name, JSONArray args) {
        int n = args == null ? 0 : args.size();
        Method m = null;
        // getMethods includes inherited public methods. If several methods match, the last one in
        // that unordered array wins. A static method is chosen only when there is no target, and
        // an instance method only when there is one.
        for (Method each : c.getMethods()) {
            if (each.getName().equals(name) && each.getParameterCount() == n
                    && fits(args, each.getParameterTypes()) && (target == null) == Modifier.isStatic(each.getModifiers())
                    && (!(target instanceof UniModule || target instanceof UniComponent) || target instanceof UTSComponent
                        || each.isAnnotationPresent(UniJSMethod.class) || each.isAnnotationPresent(JSMethod.class))) {
                m = each;
            }
        }
        if (m == null) {
            print("no method " + ref + "." + name + " with " + n + " arguments");
            return;
        }
        String label = ref + "." + name;
        try {
            // A void method prints nothing on success. Any other method prints its result even
            // when it is null, as in "return cam.isOpened: null".
            Object r = m.invoke(target, values(args, m.getParameterTypes(), label));
            if (m.getReturnType() != void.class) {
                print("return " + label + ": " + json(r));
            }
        } catch (Exception e) {
            // An exception thrown inside the method is unwrapped by cause, so the line names the
            // real exception, such as a ClassCastException.
            print("error " + label + ": " + cause(e));
        }
    }

    private void prop(String ref, String name, Object value) throws Exception {
        Object target = refs.get(ref);
        // The first public method whose WXComponentProp name matches receives the value, converted
        // to the type of its first parameter.
        for (Method m : target.getClass().getMethods()) {
            WXComponentProp p = m.getAnnotation(WXComponentProp.class);
            if (p != null && p.name().equals(name)) {
                m.invoke(target, convert(value, m.getParameterTypes()[0]));
                return;
            }
        }
        print("no prop " + ref + "." + name);
    }

    /** The JSON arguments as the parameter types ask for them. */
    private Object[] values(JSONArray args, Class<?>[] types, String label) {
        // Expects args to hold at least one item per parameter; both callers check the count
        // first. A literal string "callback" always becomes a callback, never text.
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object a = args.get(i);
            values[i] = "callback".equals(a) ? callback(types[i], label)
                    : a instanceof JSONObject && ((JSONObject) a).containsKey("ref") ? refs.get(((JSONObject) a).getString("ref"))
                    : convert(a, types[i]);
        }
        return values;
    }

    /** Whether each JSON argument can become its parameter: numbers, text, booleans, objects and refs by kind. */
    private boolean fits(JSONArray args, Class<?>[] types) {
        int n = args == null ? 0 : args.size();
        if (n != types.length) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            Object a = args.get(i);
            Class<?> t = types[i];
            // A worked case: the number 2 fits int, Integer, double, Number and Object, but not
            // boolean or String. The text "abc" fits String, Object or any non-number, non-Boolean
            // reference type. null fits any reference type. A JSON object or array fits any
            // non-primitive, non-array type except String. A ref fits only if the referenced
            // object is an instance of the parameter type.
            boolean ok = a == null ? !t.isPrimitive()
                    : a instanceof JSONObject && ((JSONObject) a).containsKey("ref") ? t.isInstance(refs.get(((JSONObject) a).getString("ref")))
                    : "callback".equals(a) || a instanceof String ? !t.isPrimitive() && !Number.class.isAssignableFrom(t) && t != Boolean.class
                    : a instanceof Number ? t.isPrimitive() && t != boolean.class || Number.class.isAssignableFrom(t) || t == Object.class
                    : a instanceof Boolean ? t == boolean.class || t == Boolean.class || t == Object.class
                    : !t.isPrimitive() && !t.isArray() && t != String.class;
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** A callback that prints what it receives. */
    private Object callback(Class<?> type, String label) {
        if (type == UniJSCallback.class) {
            return new UniJSCallback() {
                // Once invoke has run, later calls print nothing. invokeAndKeepAlive can print any
                // number of times until then.
                private boolean released;

                @Override
                public void invoke(Object data) {
                    invokeAndKeepAlive(data);
                    released = true;
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    // As in the host, a released function is no longer called.
                    if (!released) print("callback " + label + ": " + json(data));
                }
            };
        }
        if (type == UTSCallback.class) {
            return new UTSCallback() {
                @Override
                public Object invoke(Object... args) {
                    // A single argument prints on its own; several print as a JSON array. For
                    // example, invoke("a") prints "a", invoke(1, 2) prints [1,2], and no arguments
                    // print [].
                    print("callback " + label + ": " + json(args.length == 1 ? args[0] : args));
                    return null;
                }
            };
        }
        if (type == Function0.class) {
            return (Function0<Object>) () -> {
                print("callback " + label + ": []");
                return null;
            };
        }
        if (type == Function2.class) {
            return (Function2<Object, Object, Object>) (a, b) -> {
                print("callback " + label + ": " + json(new Object[]{a, b}));
                return null;
            };
        }
        return (Function1<Object, Object>) a -> {
            print("callback " + label + ": " + json(a));
            return null;
        };
    }

    /** A JSON value as the parameter type asks for it. */
    static Object convert(Object v, Class<?> type) {
        if (v == null) {
            return null;
        }
        if (type == UTSJSONObject.class || type == UTSArray.class) {
            return uts(v);
        }
        if (type == JSONObject.class || type == JSONArray.class || type == Object.class) {
            return v;
        }
        if (type == String.class) {
            return v.toString();
        }
        if (type == byte[].class) {
            // Text becomes UTF-8 bytes, so "hi" becomes two bytes.
            return v.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) v).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) v).longValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) v).floatValue();
        }
        if (type == double.class || type == Double.class || type == Number.class) {
            return ((Number) v).doubleValue();
        }
        return v;
    }

    /**
     * Rebuilds nested JSON objects and arrays as UTS types at every depth. Leaf values are kept as
     * they are.
     */
    private static Object uts(Object v) {
        if (v instanceof JSONObject) {
            UTSJSONObject o = new UTSJSONObject();
            for (Map.Entry<String, Object> e : ((JSONObject) v).entrySet()) {
                o.set(e.getKey(), uts(e.getValue()));
            }
            return o;
        }
        if (v instanceof JSONArray) {
            UTSArray<Object> a = new UTSArray<>();
            for (Object e : (JSONArray) v) {
                a.add(uts(e));
            }
            return a;
        }
        return v;
    }

    /**
     * Integer and Boolean extras keep their types. Everything else is stored as text via
     * String.valueOf: 19 becomes an int extra, while 1.5 or a nested object becomes a string.
     */
    private static Bundle bundle(JSONObject extras) {
        Bundle b = new Bundle();
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer) {
                b.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Boolean) {
                b.putBoolean(e.getKey(), (Boolean) v);
            } else {
                b.putString(e.getKey(), String.valueOf(v));
            }
        }
        return b;
    }

    /** A value as plain JSON text. */
    static String json(Object v) {
        // WriteMapNullValue keeps keys whose value is null, so a missing cause prints as
        // {"msg":null} rather than {}.
        return JSON.toJSONString(plain(v), SerializerFeature.WriteMapNullValue);
    }

    private static Object plain(Object v) {
        if (v instanceof UTSJSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            // Collects the non-static fields declared by each class from the runtime class up to,
            // but not including, UTSJSONObject. Then the entries from toMap are added, and they
            // overwrite any field with the same name. Fields that cannot be read are skipped.
            for (Class<?> c = v.getClass(); c != UTSJSONObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        try {
                            f.setAccessible(true);
                            m.put(f.getName(), plain(f.get(v)));
                        } catch (IllegalAccessException ignored) {
                        }
                    }
                }
            }
            for (Map.Entry<String, Object> e : ((UTSJSONObject) v).toMap().entrySet()) {
                m.put(e.getKey(), plain(e.getValue()));
            }
            return m;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                m.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return m;
        }
        // Collections and object arrays become lists with converted elements. Primitive arrays are
        // not Object[], so they pass through unchanged to the serializer.
        if (v instanceof Collection || v instanceof Object[]) {
            List<Object> l = new ArrayList<>();
            for (Object e : v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : (Collection<?>) v) {
                l.add(plain(e));
            }
            return l;
        }
        // Files print as their path and throwables as their toString text, instead of being
        // serialized as beans.
        if (v instanceof File || v instanceof Throwable) {
            return v.toString();
        }
        return v;
    }

    private String nameOf(Object component) {
        // Matches by identity, not equals, and returns the first name in insertion order. An
        // object that is not stored falls back to its simple class name.
        for (Map.Entry<String, Object> e : refs.entrySet()) {
            if (e.getValue() == component) {
                return e.getKey();
            }
        }
        return component.getClass().getSimpleName();
    }

    private static String cause(Throwable e) {
        // Strips InvocationTargetException and RuntimeException wrappers only when the class is
        // exactly RuntimeException. For example, an InvocationTargetException wrapping a
        // RuntimeException wrapping an IndexOutOfBoundsException prints the
        // IndexOutOfBoundsException. Subclasses such as IllegalStateException are kept as they
        // are.
        while ((e instanceof InvocationTargetException || e.getClass() == RuntimeException.class) && e.getCause() != null) {
            e = e.getCause();
        }
        return e.toString();
    }

    private void idle() {
        // Runs main-looper tasks that are already due, then drains the shadow application's queue
        // of started Activities. For implicit intents without a component, the action is printed
        // instead of a class name.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            print("started " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()));
        }
    }

    /** Lets the main looper's clock run ms, giving background threads time as it goes. */
    private void waitFor(long ms) throws InterruptedException {
        // The clock advances in slices of at most 100 ms, with a 10 ms real sleep after each
        // slice. For ms=250, the slices are 100, 100 and 50, with 30 ms of real sleep. For ms=0,
        // only the final idle runs.
        for (long done = 0; done < ms; done += 100) {
            ShadowLooper.idleMainLooper(Math.min(100, ms - done), java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        idle();
    }

    private void lifecycle(String what) {
        // The page is driven first, and then every module and component is told, in ref order. An
        // unknown step returns before any plug-in is notified.
        ActivityController<PandoraEntryActivity> p = page();
        switch (what) {
            case "pause":
                p.pause();
                break;
            case "resume":
                p.resume();
                break;
            case "background":
                p.pause().stop();
                break;
            case "foreground":
                // restart() brings a stopped page back through onRestart and onStart before the
                // resume. Plug-ins are only told of the resume.
                p.restart().resume();
                break;
            case "destroy":
                p.pause().stop().destroy();
                break;
            default:
                print("unknown app step: " + what);
                return;
        }
        for (Object o : refs.values()) {
            if (o instanceof UniModule) {
                UniModule m = (UniModule) o;
                if (what.equals("pause") || what.equals("background")) m.onActivityPause();
                if (what.equals("background")) m.onActivityStop();
                if (what.equals("resume") || what.equals("foreground")) m.onActivityResume();
                if (what.equals("destroy")) m.onActivityDestroy();
            } else if (o instanceof UniComponent) {
                UniComponent<?> c = (UniComponent<?>) o;
                if (what.equals("pause") || what.equals("background")) c.onActivityPause();
                if (what.equals("background")) c.onActivityStop();
                if (what.equals("resume") || what.equals("foreground")) c.onActivityResume();
                if (what.equals("destroy")) c.onActivityDestroy();
            }
        }
    }

    /** The overlay windows added through the WindowManager, oldest first. */
    private List<View> overlays() {
        WindowManager wm = (WindowManager) app().getSystemService(android.content.Context.WINDOW_SERVICE);
        // A copy of the shadow's view list is returned, so callers cannot change the shadow's own
        // list.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /** The newest overlay window, or null. */
    private View lastOverlay() {
        List<View> windows = overlays();
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    /**
     * The id is resolved by name within the app package.
     */
    private View findView(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        List<View> roots = new ArrayList<>(overlays());
        // The decor view goes at index 0 and the loop runs backward. The newest overlay is
        // searched first and the page last.
        roots.add(0, page().get().getWindow().getDecorView());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static void tap(View v) {
        // A view with click listeners is clicked directly. Any other view receives a synthetic
        // press at (1,1) and a release 50 ms later, so its touch handling sees a tap.
        if (!v.hasOnClickListeners()) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        } else {
            v.performClick();
        }
    }

    private static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // A worked case with dx=100: the pointer goes down at 0,0, moves to 10, 20 and so on up to
        // 100 in 10 ms steps, and is released at 100 after 120 ms. All coordinates are relative to
        // the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, dx * i / 10, dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, dx, dy, 0));
    }

    /**
     * Prints one line per view, depth first, with two extra spaces of indent per level. Each line
     * has the form "Type #id visible WxH at x,y "text"".
     */
    private void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // A resource entry name is preferred. If the id cannot be resolved, the number is
                // printed instead.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " #" + v.getId();
            }
        }
        // Any visibility other than VISIBLE or GONE is reported as "invisible".
        String vis = v.getVisibility() == View.VISIBLE ? "visible" : v.getVisibility() == View.GONE ? "gone" : "invisible";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Views inside a layout report their left and top margins. Overlay windows report their
        // window x and y. All other views report no position.
        String at = lp instanceof ViewGroup.MarginLayoutParams
                ? " at " + ((ViewGroup.MarginLayoutParams) lp).leftMargin + "," + ((ViewGroup.MarginLayoutParams) lp).topMargin
                : lp instanceof WindowManager.LayoutParams ? " at " + ((WindowManager.LayoutParams) lp).x + "," + ((WindowManager.LayoutParams) lp).y : "";
        print(indent + v.getClass().getSimpleName() + id + " " + vis + " " + v.getWidth() + "x" + v.getHeight() + at + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
