/* Stand-in for the uni-app UTS runtime (not served by any registry): only the members the plug-ins call. */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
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
}
