/* Stand-in for the uni-app UTS runtime (not served by any registry): the UTS component base. */
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.feature.uniapp.ui.component.UniComponent

class UTSSize(var width: Float, var height: Float)

/**
 * A UTS component. Mounting (createViewImpl) runs created, $init, NVBeforeLoad, NVLoad (the host
 * view), NVLoaded and NVLayouted; destroy runs NVBeforeUnload, removes the view, NVUnloaded and
 * unmounted.
 */
abstract class UTSComponent<T : View>(
    instance: UniSDKInstance,
    parent: AbsVContainer<*>,
    componentData: AbsComponentData<*>
) : UniComponent<T>(instance, parent, componentData) {
    private val watchers = HashMap<String, (Any?, Any?) -> Unit>()
    private val values = HashMap<String, Any?>()

    val `$androidContext`: Context?
        get() = context

    val `$el`: T?
        get() = hostView

    open fun created() {}
    open fun `$init`() {}
    open fun NVBeforeLoad() {}
    abstract fun NVLoad(): T
    open fun NVLoaded() {}
    open fun NVLayouted() {}
    open fun NVBeforeUnload() {}
    open fun NVUnloaded() {}
    open fun unmounted() {}
    open fun NVMeasure(size: UTSSize): UTSSize = size

    @Suppress("UNCHECKED_CAST")
    fun <V> `$watch`(name: String, callback: (V, V) -> Unit) {
        watchers[name] = callback as (Any?, Any?) -> Unit
    }

    /** Calls the watcher of name with the new value and the one dispatched before it. */
    fun `$componentWatchDispatch`(name: String, value: Any?) {
        val old = if (values.containsKey(name)) values[name] else value
        values[name] = value
        watchers[name]?.invoke(value, old)
    }

    /** Fires a component event to the page; the arguments go as "detail". */
    fun `$emit`(event: String, vararg args: Any?) {
        val params = HashMap<String, Any>()
        params["detail"] = if (args.size == 1) args[0] ?: "" else args.toList()
        fireEvent(event, params)
    }

    override fun initComponentHostView(context: Context): T {
        created()
        `$init`()
        NVBeforeLoad()
        return NVLoad()
    }

    override fun createViewImpl() {
        super.createViewImpl()
        NVLoaded()
        NVLayouted()
    }

    override fun destroy() {
        NVBeforeUnload()
        super.destroy()
        NVUnloaded()
        unmounted()
    }
}
