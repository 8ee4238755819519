/*
 * A shutter callback that only writes a debug log entry; it does not keep the activity passed to
 * its constructor.
 */
package jp.co.prinonix.alc_mobile;

import android.hardware.Camera;

import jp.co.prinonix.alc_mobile.message.AppLog;

class SnapShutterCallback implements Camera.ShutterCallback {
	SnapShutterCallback(SnapPhotoActivity activity) {
	}

	@Override
	public void onShutter() {
		AppLog.logDebug(SnapPhotoActivity.TAG, "ShutterCallback#onShutter()");
	}
}
