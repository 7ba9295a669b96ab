/* Stand-in for CameraView's controls (com.otaliastudios:cameraview): the settings the plug-in chooses. */
package com.otaliastudios.cameraview.controls

enum class Engine { CAMERA1, CAMERA2 }

enum class Facing { BACK, FRONT }

enum class Flash { OFF, ON, AUTO, TORCH }

enum class Mode { PICTURE, VIDEO }

enum class PictureFormat { JPEG }
