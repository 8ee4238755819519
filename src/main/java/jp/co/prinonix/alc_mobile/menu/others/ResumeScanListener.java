/*
 * Resumes scanning from a dialog. The preview and focus restart, and message 2 starts a scan and
 * arms the activity's 30-second timeout. Dialog 9 is then removed, so Android builds it again the
 * next time it is shown.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;

import jp.co.prinonix.alc_mobile.message.AppLog;

class ResumeScanListener implements DialogInterface.OnClickListener {
    ResumeScanListener(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.mCamera.startPreview();
        this.activity.startAutoFocus();
        this.activity.mCameraHandler.sendEmptyMessage(2);
        AppLog.logDebug(QrCodeReadActivity.TAG, "onCreateDialog: discontinue: btn_no");
        this.activity.removeDialog(9);
    }
}
