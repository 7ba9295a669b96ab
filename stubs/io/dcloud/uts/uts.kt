/* Stand-in for the uni-app UTS runtime (not served by any registry): only the members the plug-ins call. */
package io.dcloud.uts

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import io.dcloud.PandoraEntryActivity

/** A JS object: keys in insertion order. */
open class UTSJSONObject {
    private val map = LinkedHashMap<String, Any?>()

    open operator fun get(key: String): Any? = map[key]

    open operator fun set(key: String, value: Any?) {
        map[key] = value
    }

    /** The keys and values set so far. */
    fun toMap(): Map<String, Any?> = map
}

/** A JS array. */
open class UTSArray<E> : ArrayList<E>()

fun <E> utsArrayOf(vararg elements: E): UTSArray<E> {
    val array = UTSArray<E>()
    array.addAll(elements)
    return array
}

/** A JS function handed to a UTS function; fnJS holds what the plug-in wraps it in. */
abstract class UTSCallback {
    private var fn: Any? = null

    fun getFnJS(): Any? = fn

    fun setFnJS(fnJS: Any?) {
        fn = fnJS
    }

    abstract fun invoke(vararg args: Any?): Any?
}

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

open class Date {
    companion object {
        /** Milliseconds since the epoch. */
        fun now(): Number = System.currentTimeMillis()
    }
}

/** JS `number + string`. */
operator fun Number.plus(other: String): String = toString() + other

/** JS `String.prototype.split`: the empty string gives one empty element. */
fun String.split(separator: String): UTSArray<String> {
    val array = UTSArray<String>()
    array.addAll(split(separator, ignoreCase = false, limit = 0))
    return array
}

object UTSAndroid {
    fun getUniActivity(): Activity? = PandoraEntryActivity.current()

    fun getAppContext(): Context? = getUniActivity()?.applicationContext

    /**
     * Answers on the main thread from the permissions the app holds: granted (all held?, those held)
     * if any is held, denied (never ask again?, those not held) if any is not.
     */
    fun requestSystemPermission(
        context: Activity,
        permissions: UTSArray<String>,
        granted: (Boolean, UTSArray<String>) -> Unit,
        denied: (Boolean, UTSArray<String>) -> Unit
    ) {
        val held = UTSArray<String>()
        val missing = UTSArray<String>()
        for (p in permissions) {
            (if (context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) held else missing).add(p)
        }
        Handler(Looper.getMainLooper()).post {
            if (held.isNotEmpty()) granted(missing.isEmpty(), held)
            if (missing.isNotEmpty()) denied(false, missing)
        }
    }

    /** Calls back when the page Activity of now pauses (or resumes). */
    private class PageHook(val page: Activity, val pause: Boolean, val callback: () -> Unit) : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) { if (pause && activity === page) callback() }
        override fun onActivityResumed(activity: Activity) { if (!pause && activity === page) callback() }
        override fun onActivityCreated(activity: Activity, state: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private val hooks = ArrayList<PageHook>()

    fun onAppActivityPause(callback: () -> Unit) = hook(true, callback)

    fun onAppActivityResume(callback: () -> Unit) = hook(false, callback)

    fun offAppActivityPause() = unhook(true)

    fun offAppActivityResume() = unhook(false)

    private fun hook(pause: Boolean, callback: () -> Unit) {
        val hook = PageHook(getUniActivity()!!, pause, callback)
        hooks.add(hook)
        hook.page.application.registerActivityLifecycleCallbacks(hook)
    }

    /** Removes every pause (or resume) callback. */
    private fun unhook(pause: Boolean) {
        for (hook in hooks.filter { it.pause == pause }) {
            hook.page.application.unregisterActivityLifecycleCallbacks(hook)
            hooks.remove(hook)
        }
    }
}
