package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Cancelling counts as having seen the location dialog. Without the service, Bluetooth enabling is
 * requested instead of continuing.
 */
class SelAddressCancelListener implements DialogInterface.OnCancelListener {
    final SelAddressActivity activity;

    SelAddressCancelListener(SelAddressActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.gpsDialogShown = true;
        if (!this.activity.isServiceAvailable()) {
            this.activity.requestBluetoothEnable();
        } else {
            this.activity.openConfirmIfReady();
        }
    }
}
