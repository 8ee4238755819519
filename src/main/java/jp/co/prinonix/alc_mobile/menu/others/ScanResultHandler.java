/*
 * Runs camera steps on its looper by message code. Code 1 starts a preview scan, and 2 does the
 * same and also arms a timeout on the UI handler. Code 3 starts auto-focus, and 4 cancels a focus
 * run that is still going and schedules a new one.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.prinonix.alc_mobile.message.AppLog;

class ScanResultHandler extends Handler {
    ScanResultHandler(QrCodeReadActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    // android.os.Handler
    public void handleMessage(Message msg) {
        AppLog.logVerbose(QrCodeReadActivity.TAG, new StringBuilder("handleMessage: ").append(msg.what).toString());
        switch (msg.what) {
            case 1:
                QrCodeReadActivity.startPreview(this.activity);
                break;
            case 2:
                QrCodeReadActivity.startPreview(this.activity);
                // 30000 ms is 30 seconds. TIMEOUT_RUNNABLE runs then unless it is removed from
                // mUiHandler first, as ShowErrorDialogTask does by clearing that handler.
                this.activity.mUiHandler.postDelayed(this.activity.TIMEOUT_RUNNABLE, 30000L);
                break;
            case 3:
                this.activity.startAutoFocus();
                break;
            case 4:
                // With no camera, message 4 does nothing and leaves the focusing flag as it is.
                if (this.activity.mCamera != null) {
                    this.activity.mCamera.cancelAutoFocus();
                    this.activity.mAutoFocusing = false;
                    this.activity.autoFocusAgainLater();
                    break;
                }
                break;
        }
    }
}
