/*
 * Accepts a read QR code. QrDataCodec applies the result value and the read data, as text, to the
 * activity's settings. All settings are then saved, a toast confirms the save, and the activity
 * finishes.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.content.DialogInterface;
import android.widget.Toast;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.message.QrDataCodec;

class SaveReadYesListener implements DialogInterface.OnClickListener {
    SaveReadYesListener(QrCodeReadActivity activity) {
        this.activity = activity;
    }

    final QrCodeReadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This must run before saveAllSettings, which stores the settings object this call has
        // just changed.
        QrDataCodec.applyBodyJson(this.activity, this.activity.mResultValue, this.activity.mReadData.toString(), this.activity.settings);
        this.activity.saveAllSettings();
        Toast.makeText(this.activity, this.activity.getString(R.string.toast_msg_qr_read_complete_yes), Toast.LENGTH_SHORT).show();
        this.activity.finish();
        AppLog.logDebug(QrCodeReadActivity.TAG, "onCreateDialog: success: btn_yes");
    }
}
