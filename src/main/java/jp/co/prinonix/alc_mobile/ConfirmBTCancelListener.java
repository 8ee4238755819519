/*
 * On cancelling the dialog, sets gpsDialogShown. It then asks for Bluetooth to be enabled if
 * isServiceAvailable reports false, and otherwise starts listening through
 * ConfirmBTActivity.startListening.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

class ConfirmBTCancelListener implements DialogInterface.OnCancelListener {
    final ConfirmBTActivity activity;

    ConfirmBTCancelListener(ConfirmBTActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.gpsDialogShown = true;
        if (!this.activity.isServiceAvailable()) {
            this.activity.requestBluetoothEnable();
        } else {
            ConfirmBTActivity.startListening(this.activity);
        }
    }
}
