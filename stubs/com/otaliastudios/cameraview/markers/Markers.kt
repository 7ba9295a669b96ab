/* Stand-in for CameraView's focus markers (com.otaliastudios:cameraview): what a tap-to-focus draws. */
package com.otaliastudios.cameraview.markers

interface AutoFocusMarker

class DefaultAutoFocusMarker : AutoFocusMarker
