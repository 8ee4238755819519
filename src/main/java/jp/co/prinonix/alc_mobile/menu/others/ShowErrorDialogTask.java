/*
 * Stops scanning and opens dialog 8. UI handler work is cleared and focus and preview stop before
 * the dialog shows.
 */
package jp.co.prinonix.alc_mobile.menu.others;

class ShowErrorDialogTask implements Runnable {
    ShowErrorDialogTask(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    // java.lang.Runnable
    public void run() {
        this.activity.mUiHandler.removeCallbacksAndMessages(null);
        this.activity.stopAutoFocus();
        this.activity.mCamera.stopPreview();
        this.activity.showDialog(8);
    }
}
