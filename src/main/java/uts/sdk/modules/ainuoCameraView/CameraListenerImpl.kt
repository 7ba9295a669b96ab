/*
 * Turns CameraView callbacks into component events whose payloads are UTSJSONObjects built by
 * json. Pictures and videos are both described by media: path, width, height, snapshot flag and
 * lower-case facing. For a picture, the picture or error event is emitted from the save callback,
 * not from onPictureTaken itself.
 */
package uts.sdk.modules.ainuoCameraView

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.size.Size
import io.dcloud.uts.UTSJSONObject
import java.io.File

// Reports the camera to JS as component events: opened, closed, error, picture, video.
class CameraListenerImpl(val component: CameraViewComponent) : CameraListener() {
	override fun onCameraOpened(options: CameraOptions) {
		// Each supported size is sent as its toString text, not as a width and height pair.
		component.`$emit`("opened", json("pictureSizes" to options.supportedPictureSizes.map { it.toString() }))
	}
	override fun onCameraClosed() {
		component.`$emit`("closed", json())
	}
	override fun onCameraError(exception: CameraException) {
		component.`$emit`("error", json("reason" to exception.reason, "message" to exception.message))
	}
	// The picture is saved in the external cache dir, then its path is reported.
	override fun onPictureTaken(result: PictureResult) {
		// The !! throws when the component has no Android context. If externalCacheDir is null,
		// createTempFile falls back to the system temp directory.
		val file = File.createTempFile("picture", ".jpg", component.`$androidContext`!!.externalCacheDir)
		result.toFile(file, UtsFileCallback { saved ->
			if (saved == null) {
				component.`$emit`("error", json("reason" to CameraException.REASON_PICTURE_FAILED, "message" to "picture not saved"))
			} else {
				component.`$emit`("picture", media(saved, result.size, result.isSnapshot, result.facing))
			}
		})
	}
	override fun onVideoTaken(result: VideoResult) {
		component.`$emit`("video", media(result.file, result.size, result.isSnapshot, result.facing))
	}

	/**
	 * The facing's enum name is lower-cased, so Facing.BACK is sent as "back".
	 */
	private fun media(file: File, size: Size, snapshot: Boolean, facing: Facing) = json("path" to file.path,
		"width" to size.width, "height" to size.height, "snapshot" to snapshot, "facing" to facing.name.lowercase())

	private fun json(vararg entries: Pair<String, Any?>): UTSJSONObject {
		val o = UTSJSONObject()
		// Entries are set in argument order, so a repeated key keeps its last value.
		for ((key, value) in entries) {
			o[key] = value
		}
		return o
	}
}
