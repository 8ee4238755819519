/*
 * Dialog button listener that shows a short toast and finishes the read activity without applying
 * the read data, then logs the choice.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;
import android.widget.Toast;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.AppLog;

class ReadCompleteNoListener implements DialogInterface.OnClickListener {
    ReadCompleteNoListener(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(this.activity, this.activity.getString(R.string.toast_msg_qr_read_complete_no), Toast.LENGTH_SHORT).show();
        this.activity.finish();
        AppLog.logDebug(QrCodeReadActivity.TAG, "onCreateDialog: success: btn_no");
    }
}
