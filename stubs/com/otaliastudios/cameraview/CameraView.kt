/* Stand-in for CameraView (com.otaliastudios:cameraview) and its camera device: there is no camera here, frames are blank images. */
package com.otaliastudios.cameraview

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.otaliastudios.cameraview.markers.AutoFocusMarker
import com.otaliastudios.cameraview.size.Size
import com.otaliastudios.cameraview.size.SizeSelector
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun interface FileCallback {
    fun onFileReady(file: File?)
}

class CameraException(val reason: Int, message: String) : RuntimeException(message) {
    companion object {
        const val REASON_PICTURE_FAILED = 4
        const val REASON_VIDEO_FAILED = 5
    }
}

/** What the opened camera offers. */
class CameraOptions(val supportedPictureSizes: Collection<Size>)

class PictureResult(val isSnapshot: Boolean, val size: Size, val facing: Facing, val data: ByteArray) {
    /** Writes the picture to file, then hands the file (null if it failed) to callback on the main thread. */
    fun toFile(file: File, callback: FileCallback) {
        val saved = try {
            file.writeBytes(data)
            file
        } catch (e: IOException) {
            null
        }
        Handler(Looper.getMainLooper()).post { callback.onFileReady(saved) }
    }
}

class VideoResult(val isSnapshot: Boolean, val size: Size, val facing: Facing, val file: File)

/** Receives the camera's events on the main thread. */
abstract class CameraListener {
    open fun onCameraOpened(options: CameraOptions) {}
    open fun onCameraClosed() {}
    open fun onCameraError(exception: CameraException) {}
    open fun onPictureTaken(result: PictureResult) {}
    open fun onVideoTaken(result: VideoResult) {}
}

class CameraView(context: Context) : FrameLayout(context) {
    /** The capture sizes the device offers, biggest first. */
    private val sizes = listOf(Size(4032, 3024), Size(1920, 1440), Size(1920, 1080), Size(1280, 720))
    private val main = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<CameraListener>()
    private val gestures = HashMap<Gesture, GestureAction>()
    private var opened = false
    private var takingPicture = false
    private var video: VideoResult? = null
    private var recorder: FileOutputStream? = null
    private var frames: Runnable? = null
    private var mode = Mode.PICTURE
    private var facing = Facing.BACK
    private var flash = Flash.OFF
    private var zoom = 0f
    private var engine = Engine.CAMERA1
    private var pictureFormat = PictureFormat.JPEG
    private var experimental = false
    private var marker: AutoFocusMarker? = null
    private var pictureSize: SizeSelector? = null
    private var videoSize: SizeSelector? = null

    fun addCameraListener(listener: CameraListener) { listeners.add(listener) }
    /**
     * Every pair is stored and true is returned, unlike CameraView, which returns false when the
     * gesture can't drive that action; no touch handling in this stub reads the map.
     */
    fun mapGesture(gesture: Gesture, action: GestureAction): Boolean { gestures[gesture] = action; return true }
    fun setPictureFormat(format: PictureFormat) { pictureFormat = format }
    fun setEngine(engine: Engine) { this.engine = engine }
    fun setExperimental(experimental: Boolean) { this.experimental = experimental }
    fun setAutoFocusMarker(marker: AutoFocusMarker?) { this.marker = marker }
    /** Without an owner (the only case here) the caller opens and closes the camera. */
    fun setLifecycleOwner(owner: Any?) {}
    fun setPictureSize(selector: SizeSelector) { pictureSize = selector }
    fun setVideoSize(selector: SizeSelector) { videoSize = selector }
    fun setMode(mode: Mode) { this.mode = mode }
    fun setFacing(facing: Facing) { this.facing = facing }
    fun getFacing() = facing
    fun setFlash(flash: Flash) { this.flash = flash }
    fun getFlash() = flash
    fun setZoom(zoom: Float) { this.zoom = zoom.coerceIn(0f, 1f) }
    fun getZoom() = zoom
    fun isOpened() = opened
    fun isTakingPicture() = takingPicture
    fun isTakingVideo() = video != null

    /** Opens the camera if the app holds the camera permission (and, for video, the audio one). */
    fun open() {
        if (opened || !granted(Manifest.permission.CAMERA) || mode == Mode.VIDEO && !granted(Manifest.permission.RECORD_AUDIO)) {
            return
        }
        opened = true
        dispatch { it.onCameraOpened(CameraOptions(sizes)) }
    }

    /** Ends a recording, then closes the camera. */
    fun close() {
        if (!opened) {
            return
        }
        stopVideo()
        opened = false
        dispatch { it.onCameraClosed() }
    }

    fun destroy() {
        listeners.clear()
        close()
    }

    fun takePicture() = capture(false)

    fun takePictureSnapshot() = capture(true)

    private fun capture(snapshot: Boolean) {
        if (!opened) {
            return dispatch { it.onCameraError(CameraException(CameraException.REASON_PICTURE_FAILED, "camera closed")) }
        }
        check(snapshot || mode == Mode.PICTURE) { "Can't take hq pictures while in VIDEO mode" }
        if (takingPicture) {
            return
        }
        takingPicture = true
        val size = select(pictureSize)
        val result = PictureResult(snapshot, size, facing, frame(size))
        main.post {
            takingPicture = false
            ArrayList(listeners).forEach { it.onPictureTaken(result) }
        }
    }

    fun takeVideo(file: File) = record(file, false)

    fun takeVideoSnapshot(file: File) = record(file, true)

    /** Records blank frames into file, ten a second, until stopVideo. */
    private fun record(file: File, snapshot: Boolean) {
        if (!opened) {
            return dispatch { it.onCameraError(CameraException(CameraException.REASON_VIDEO_FAILED, "camera closed")) }
        }
        check(snapshot || mode == Mode.VIDEO) { "Can't record video while in PICTURE mode" }
        if (video != null) {
            return
        }
        val size = select(videoSize)
        val frame = frame(size)
        val out = FileOutputStream(file)
        video = VideoResult(snapshot, size, facing, file)
        recorder = out
        frames = object : Runnable {
            override fun run() {
                // Each tick appends the same JPEG bytes, so the file holds no playable video,
                // unlike CameraView, which records an MP4.
                out.write(frame)
                main.postDelayed(this, 100)
            }
        }.also { it.run() }
    }

    fun stopVideo() {
        val result = video ?: return
        main.removeCallbacks(frames!!)
        recorder!!.close()
        video = null
        dispatch { it.onVideoTaken(result) }
    }

    private fun granted(permission: String) = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    private fun select(selector: SizeSelector?) = selector?.select(sizes)?.firstOrNull() ?: sizes[0]

    /** A blank JPEG frame of size. */
    private fun frame(size: Size): ByteArray {
        val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        bitmap.recycle()
        return out.toByteArray()
    }

    /** Delivers an event to the listeners on the main thread. */
    private fun dispatch(event: (CameraListener) -> Unit) {
        main.post { ArrayList(listeners).forEach(event) }
    }
}
