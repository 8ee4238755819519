/*
 * Dialog button listener that only writes a debug log entry. It changes no state and keeps no
 * reference to the activity it is given.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;

import jp.co.prinonix.alc_mobile.message.AppLog;

class LogOnlyDisplayListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLog.logDebug(QrCodeDisplayActivity.TAG, "onCreateDialog: discontinue: btn_no");
    }

    LogOnlyDisplayListener(QrCodeDisplayActivity activity) {
    }
}
