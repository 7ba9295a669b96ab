package uts.sdk.modules.ainuoCameraView

import com.otaliastudios.cameraview.FileCallback
import java.io.File

class UtsFileCallback(cb: (File) -> Unit) : FileCallback {
	var callback: (File) -> Unit = cb
	override fun onFileReady(file: File?) {
		// A null file from the library throws here, so callers always receive a non-null File.
		this.callback(file!!)
	}
}
