/*
 * Logs each camera error with both the error code and the camera's string form under the read
 * activity's tag. It keeps no reference to the activity it is given.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.hardware.Camera;

import jp.co.prinonix.alc_mobile.message.AppLog;

class CameraErrorDetailLogger implements Camera.ErrorCallback {
    CameraErrorDetailLogger(QrCodeReadActivity activity) {
    }

    @Override
    // android.hardware.Camera.ErrorCallback
    public void onError(int error, Camera camera) {
        AppLog.logError(QrCodeReadActivity.TAG, "onError: error=" + error + ", camera=" + camera);
    }
}
