package uts.sdk.modules.xtfTencentbugly

import io.dcloud.uts.split

public class MyRun : Runnable
{
    override fun run() {
        // Deliberately reads past the end of the array to provoke a Java crash
        val d = "".split(",")
        // Nothing catches the exception, so it escapes run() on whichever thread executes it.
        val s: String = d[10]
    }
}
