package cn.sybedor.android.camera;

/**
 * Where CameraActivity is in the capture flow; keys and the shutter act only in IDLE.
 */
enum CameraState {
	PREVIEW_STOPPED,
	IDLE,
	FOCUSING,
	SNAPSHOT_IN_PROGRESS,
	SWITCHING_CAMERA
}
