/*
 * Logs each camera error code under the read activity's tag and does nothing else to the camera or
 * the activity.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.hardware.Camera;

import jp.co.prinonix.alc_mobile.message.AppLog;

class CameraErrorLogger implements Camera.ErrorCallback {
    CameraErrorLogger(QrCodeReadActivity activity) {
    }

    @Override
    // android.hardware.Camera.ErrorCallback
    public void onError(int error, Camera camera) {
        AppLog.logError(QrCodeReadActivity.TAG, "onError: error=" + error);
    }
}
