/*
 * Dialog button listener that finishes the QR display activity and then logs the choice.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;

import jp.co.prinonix.alc_mobile.message.AppLog;

class ExitDisplayListener implements DialogInterface.OnClickListener {
    ExitDisplayListener(QrCodeDisplayActivity activity) {
        this.activity = activity;
    }

    final QrCodeDisplayActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
        AppLog.logDebug(QrCodeDisplayActivity.TAG, "onCreateDialog: discontinue: btn_yes");
    }
}
