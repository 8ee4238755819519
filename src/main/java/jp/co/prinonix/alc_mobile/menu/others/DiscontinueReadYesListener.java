/*
 * Dialog button listener that ends the QR read activity and then logs the choice.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;

import jp.co.prinonix.alc_mobile.message.AppLog;

class DiscontinueReadYesListener implements DialogInterface.OnClickListener {
    DiscontinueReadYesListener(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finish() only schedules the activity's end, so this log call still runs.
        this.activity.finish();
        AppLog.logDebug(QrCodeReadActivity.TAG, "onCreateDialog: discontinue: btn_yes");
    }
}
