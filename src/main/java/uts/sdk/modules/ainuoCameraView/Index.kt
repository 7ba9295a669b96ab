/*
 * initCameraByJs forwards to initCamera, whose body is empty, so it does nothing.
 */
package uts.sdk.modules.ainuoCameraView

fun initCameraByJs () {
	initCamera()
}

fun initCamera () { }
