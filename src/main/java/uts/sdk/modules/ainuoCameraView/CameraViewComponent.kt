/*
 * Hosts a camera preview inside a uni-app native component by placing a CameraView in a
 * FrameLayout. NVLoad builds the views, and NVLoaded then configures gestures, format, engine and
 * the listener. After that it asks for permissions and opens the camera only if all of them are
 * granted. App pause and resume hooks close and reopen the camera; unmounted removes those hooks
 * and NVUnloaded destroys the view. Template values for facing and flash go through the component
 * setters, which store the value and dispatch it to the watchers registered in $init.
 */
package uts.sdk.modules.ainuoCameraView

import android.os.Build
import android.text.TextUtils
import android.widget.FrameLayout
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker
import com.otaliastudios.cameraview.size.SizeSelectors
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.ui.component.WXComponentProp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.plus
import io.dcloud.uts.utsArrayOf
import io.dcloud.uts.component.UTSComponent
import io.dcloud.uts.component.UTSSize
import java.io.File

//app端组件
open class CameraViewComponent : UTSComponent<FrameLayout> {
	constructor(instance: UniSDKInstance, parent: AbsVContainer<*>, componentData: AbsComponentData<*>) : super(instance, parent, componentData) {
	}
	/**
	 * Null before NVLoad and after NVUnloaded, so every use is a safe call that quietly does
	 * nothing in those states.
	 */
	private var cameraView: CameraView? = null //摄像头
	private var rootView: FrameLayout? = null //根元素
	
	//属性值，提供默认值
	var facing: String = "back"
	var flash: String = "off"
	//app端，创建并返回组件的根视图
	override fun NVLoad(): FrameLayout {
		//当前上下文context可以通过$androidContext方式获得
		rootView = FrameLayout(`$androidContext`!!)
		cameraView = CameraView(`$androidContext`!!)
		rootView?.addView(cameraView)
		return rootView!!
	}

	override fun NVBeforeLoad() { }

	//app端，app端视图添加完成后回调
	override fun NVLoaded() {
		val layoutParams = FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT
		)
		cameraView?.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)
		cameraView?.mapGesture(Gesture.PINCH, GestureAction.ZOOM)
		cameraView?.setPictureFormat(PictureFormat.JPEG)
		cameraView?.setLayoutParams(layoutParams)
		cameraView?.setEngine(Engine.CAMERA2) //设置使用底层的Camera2
		cameraView?.setKeepScreenOn(true)
		cameraView?.setExperimental(true)
		cameraView?.setAutoFocusMarker(DefaultAutoFocusMarker())
		cameraView?.addCameraListener(CameraListenerImpl(this))
		cameraView?.setLifecycleOwner(null) //传入null则下面的instance需要监听app的生命周期，然后open()或close()相机
		// From Android 13 the storage write permission is always denied; the files go to the app's
		// external cache dir, which needs none.
		val permissions = utsArrayOf("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
		// Below API 33 a third permission is requested, so there allGranted also depends on
		// storage write access.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) permissions.add("android.permission.WRITE_EXTERNAL_STORAGE")
		UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, permissions, {
			allGranted, grantedList ->
			if (!allGranted) {
				// If any permission is refused the camera is not opened here, though the resume
				// hook below can still call open() later.
				return@requestSystemPermission
			}
			val widthSelector = SizeSelectors.maxWidth(1920)
			val heightSelector = SizeSelectors.maxHeight(1080)
			// Both bounds must admit a size, so sizes are capped at 1920x1080.
			val sizeSelector = SizeSelectors.and(widthSelector, heightSelector)
			cameraView?.setPictureSize(sizeSelector)
			cameraView?.setVideoSize(sizeSelector)
			cameraView?.setLifecycleOwner(null)
			cameraView?.setAutoFocusMarker(DefaultAutoFocusMarker())
			// Opening happens only inside the grant callback, after the size limits are set.
			cameraView?.open()
		}, {
			// Denials are ignored: neither doNotAskAgain nor deniedList is used.
			doNotAskAgain, deniedList ->
		})
		// These hooks are registered whatever the permission outcome, and stay active until
		// unmounted removes them.
		UTSAndroid.onAppActivityPause {
			cameraView?.close()
		}
		UTSAndroid.onAppActivityResume {
			cameraView?.open()
		}
	}
	override fun NVBeforeUnload() { }
	override fun NVUnloaded() {
		// The camera is destroyed only while $el is set; otherwise cameraView is left as it is.
		if (`$el` != null) {
			cameraView?.destroy()
			cameraView = null
		}
	}
	override fun unmounted() {
		// Unregisters the pause and resume hooks set up in NVLoaded.
		UTSAndroid.offAppActivityPause()
		UTSAndroid.offAppActivityResume()
	}
	/**
	 * Returns the proposed size unchanged, so the layout alone sizes the component.
	 */
	override fun NVMeasure(size: UTSSize): UTSSize { return size }
	override fun NVLayouted() { }

	@JSMethod(uiThread = false)
	fun close() {
		cameraView?.close()
	}
	@JSMethod(uiThread = false)
	fun open() {
		cameraView?.open()
	}
	@JSMethod(uiThread = false)
	fun takePicture() {
		// Each capture sets its mode first, so picture and video calls can come in any order.
		cameraView?.setMode(Mode.PICTURE)
		cameraView?.takePicture()
	}
	@JSMethod(uiThread = false)
	fun takePictureSnapshot() {
		cameraView?.setMode(Mode.PICTURE)
		cameraView?.takePictureSnapshot()
	}
	@JSMethod(uiThread = false)
	fun takeVideo() {
		cameraView?.setMode(Mode.VIDEO)
		// The name is the current millisecond count plus .mp4, so two recordings started in the
		// same millisecond would share one file.
		val file = File(this.`$androidContext`!!.externalCacheDir, Date.now() + ".mp4")
		cameraView?.takeVideo(file)
	}
	open fun takeVideoSnapshot(duration: Int = 0) {
		cameraView?.setMode(Mode.VIDEO)
		val file = File(this.`$androidContext`!!.externalCacheDir, Date.now() + ".mp4")
		cameraView?.takeVideoSnapshot(file)
	}
	@JSMethod(uiThread = false)
	fun stopVideo() {
		cameraView?.stopVideo()
	}
	@JSMethod(uiThread = false)
	fun setZoom(zoom: Float) {
		cameraView?.setZoom(zoom)
	}
	/**
	 * These three queries return null rather than false once cameraView is gone.
	 */
	fun isTakingVideo(): Boolean? {
		return cameraView?.isTakingVideo()
	}
	fun isTakingPicture(): Boolean? {
		return cameraView?.isTakingPicture()
	}
	fun isOpened(): Boolean? {
		return cameraView?.isOpened()
	}

	override fun created() { }
	override fun `$init`() {
		`$watch`("facing", facingWatch@{
			newValue: String, oldValue: String ->
			if (TextUtils.isEmpty(newValue)) {
				return@facingWatch
			}
			
			// Any other non-empty value, such as "front" or "side", selects the front camera.
			if (newValue == "back") {
				cameraView?.setFacing(Facing.BACK)
			}
			else {
				cameraView?.setFacing(Facing.FRONT)
			}
		})
		
		`$watch`("flash", { newValue: String, oldValue: String ->
			when (flash) {
				"on" -> cameraView?.setFlash(Flash.ON)
				"off" -> cameraView?.setFlash(Flash.OFF)
				"auto" -> cameraView?.setFlash(Flash.AUTO)
				"torch" -> cameraView?.setFlash(Flash.TORCH)
			}
		})
	}
	
	//app端，模板中绑定的属性值经此传入组件并触发watch
	@WXComponentProp(name = "facing")
	fun componentSetFacing(value: String) {
		facing = value //更新属性值
		// The field is assigned before dispatching, so code that reads facing during the watch
		// sees the new value.
		`$componentWatchDispatch`("facing", value) 
	}
	@WXComponentProp(name = "flash")
	fun componentSetFlash(value: String) {
		flash = value
		`$componentWatchDispatch`("flash", value) 
	}
}
