/*
 * Handles the end of a camera auto-focus run by clearing the activity's focusing flag and asking
 * it to focus again later.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.hardware.Camera;

import jp.co.prinonix.alc_mobile.message.AppLog;

class AutoFocusCallbackListener implements Camera.AutoFocusCallback {
    AutoFocusCallbackListener(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    // android.hardware.Camera.AutoFocusCallback
    public void onAutoFocus(boolean success, Camera camera) {
        AppLog.logVerbose(QrCodeReadActivity.TAG, "onAutoFocus");
        this.activity.mAutoFocusing = false;
        // Drops the pending message 4, which in ScanResultHandler cancels a focus run that has not
        // yet finished.
        this.activity.mCameraHandler.removeMessages(4);
        this.activity.autoFocusAgainLater();
    }
}
