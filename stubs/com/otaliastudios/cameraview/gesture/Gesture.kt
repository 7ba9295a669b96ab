/* Stand-in for CameraView's gestures (com.otaliastudios:cameraview): which touch does what. */
package com.otaliastudios.cameraview.gesture

enum class Gesture { TAP, PINCH }

enum class GestureAction { AUTO_FOCUS, ZOOM }
