/*
 * Switches the app's launcher icon by changing the enabled state of its own activity components
 * through PackageManager. UTSReplaceAppIcon checks the requested name against validIconNameArray,
 * disables every component listed in params "names" and the entry activity, then enables the
 * chosen one. UTSResetAppIcon disables those same names and re-enables the entry activity. Both
 * report through a UTSJSONObject with "flag" and an optional "msg", and the ByJs functions adapt a
 * UTSCallback for uni-app callers.
 */
package uts.sdk.modules.wrsUtsReplaceappicon

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.utsArrayOf

/**
 * Only these exact names can be switched to; any other iconName gives flag false and msg "iconName
 * is invalid".
 */
var validIconNameArray = utsArrayOf(
    "com.ixlevan.wrsicon1",
    "com.ixlevan.wrsicon2",
    "com.ixlevan.wrsicon3"
)

fun UTSGetCurrentAppIconName(): String? {
    return null
}

fun UTSSupportsAlternateIcons(): Boolean {
    return true
}

/**
 * flag becomes true only once the target component is enabled, but msg can still be set then, for
 * example to "appComponent is null".
 */
fun UTSReplaceAppIcon(params: UTSJSONObject, callback: (resp: UTSJSONObject) -> Unit) {
    var flag = false
    var msg:String? = null

    var context = UTSAndroid.getAppContext()
        if (context != null) {
        val iconName = params.get("iconName") as String?
        if (iconName != null) {
            var isValid = false
            for (i in validIconNameArray.indices) {
                // The match is exact and case-sensitive, so "com.ixlevan.wrsicon2" matches index 1
                // while "com.ixlevan.WrsIcon2" matches nothing.
                if (iconName.contentEquals(validIconNameArray[i])) {
                    isValid = true
                    break
                }
            }
            if (isValid) {
                // The other components are disabled before the target is enabled, so a target that
                // also appears in "names" still ends up enabled.
                disableAllAliasComponent(params)
                var appComponent = getOriginComponentName(params.get("entryCls") as String?)
                if (appComponent != null) {
                    disableComponent(appComponent)
                } else {
                    msg = "appComponent is null"
                    console.log(msg)
                }
                // ComponentName(Context, String) uses this app's package, so iconName must name a
                // component declared by this app.
                enableComponent(ComponentName(context, iconName))
                flag = true
                val restartSystemLauncher = params.get("restartSystemLauncher")
                // An absent key counts as false, so the launcher restart happens only when the
                // caller passes true.
                if (if (restartSystemLauncher != null) restartSystemLauncher as Boolean else false) {
                    UTSRestartSystemLauncher()
                }
            } else {
                msg = "iconName is invalid"
            }
        } else {
            msg = "iconName is null"
        }
    } else {
        msg = "UTSAndroid.getAppContext() is null"
    }
    val result = UTSJSONObject()
    result["flag"] = flag
    if(msg != null){
        result["msg"] = msg
    }
    callback(result)
}

/**
 * flag is reported as true even when the entry component could not be built and nothing was
 * enabled.
 */
fun UTSResetAppIcon(params: UTSJSONObject, callback: (resp: UTSJSONObject) -> Unit) {
    disableAllAliasComponent(params)
    var appComponent = getOriginComponentName(params.get("entryCls") as String?)
    if (appComponent != null) {
        enableComponent(appComponent)
    } else {
        console.log("appComponent is null")
    }
    val result = UTSJSONObject()
    result["flag"] = true
    callback(result)
}

fun UTSRestartSystemLauncher(){
    var context = UTSAndroid.getAppContext()
    if (context != null) {
        var pManager = context.getPackageManager()
        val amManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // Finds every activity that answers the HOME intent, meaning the installed launchers, and
        // asks the system to kill their background processes.
        val homeActivities = pManager.queryIntentActivities(intent, 0)
        for (ri in homeActivities) {
            if(ri.activityInfo != null){
                val packageName = ri.activityInfo.packageName
                amManager.killBackgroundProcesses(packageName)
            }
        }
    }
}

fun disableAllAliasComponent(params: UTSJSONObject){
    var context = UTSAndroid.getAppContext()
    if (context != null) {
        // An absent "names" key disables nothing, so only the entry or target component is
        // changed.
        var names = params.get("names") as UTSArray<String>?
        if(names != null){
            for (name in names) {
                var component = ComponentName(context, name)
                disableComponent(component)
            }
        }
    }
}

fun disableComponent(componentName: ComponentName) {
    var context = UTSAndroid.getAppContext()
    if (context != null) {
        val pm: PackageManager = context.getPackageManager()
        // The write is skipped when the component is already disabled, and DONT_KILL_APP keeps
        // this app's own process alive during the change.
        if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return
        }
        pm.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}

fun enableComponent(componentName: ComponentName) {
    var context = UTSAndroid.getAppContext()
    if (context != null) {
        val pm: PackageManager = context.getPackageManager()
        // This mirrors disableComponent: it returns early if the component is already enabled,
        // otherwise it writes the enabled state without killing the app.
        if (pm.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return
        }
        pm.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}

fun getOriginComponentName(entryCls:String?):ComponentName?{
    var context = UTSAndroid.getAppContext()
    if (context != null) {
        // Without an entryCls, the entry component falls back to io.dcloud.PandoraEntry in this
        // app's package.
        return ComponentName(context, entryCls ?: "io.dcloud.PandoraEntry")
    }
    return null
}


/**
 * uni-app 插件适配封装
 */

fun UTSReplaceAppIconByJs(params: UTSJSONObject, callback: UTSCallback)
{
    // If the callback has no function yet, one is set that forwards to callback.invoke, so the
    // cast below receives a Kotlin function.
    if (callback.getFnJS() == null) {
        callback.setFnJS({ resp: UTSJSONObject -> callback.invoke(resp) })
    }
    UTSReplaceAppIcon(params, callback.getFnJS() as (resp: UTSJSONObject) -> Unit)
}

fun UTSSupportsAlternateIconsByJs():Boolean
{
    return UTSSupportsAlternateIcons()
}

fun UTSResetAppIconByJs(params: UTSJSONObject, callback: UTSCallback)
{
    if (callback.getFnJS() == null) {
        callback.setFnJS({ resp: UTSJSONObject -> callback.invoke(resp) })
    }
    UTSResetAppIcon(params, callback.getFnJS() as (resp: UTSJSONObject) -> Unit)
}

fun UTSGetCurrentAppIconNameByJs():String?
{
    return UTSGetCurrentAppIconName()
}

fun UTSRestartSystemLauncherByJs():Unit
{
    UTSRestartSystemLauncher()
}
