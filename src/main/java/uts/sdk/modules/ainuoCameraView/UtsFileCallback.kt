package uts.sdk.modules.ainuoCameraView

import com.otaliastudios.cameraview.FileCallback
import java.io.File

class UtsFileCallback(cb: (File?) -> Unit) : FileCallback {
	var callback: (File?) -> Unit = cb
	override fun onFileReady(file: File?) {
		// The library hands null when the file could not be written; the caller handles that.
		this.callback(file)
	}
}
