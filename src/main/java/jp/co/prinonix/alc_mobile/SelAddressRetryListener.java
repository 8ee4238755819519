package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Retry marks the location dialog as seen. It asks to enable Bluetooth if the service is
 * unavailable, otherwise continues when ready.
 */
class SelAddressRetryListener implements DialogInterface.OnClickListener {
    final SelAddressActivity activity;

    SelAddressRetryListener(SelAddressActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.gpsDialogShown = true;
        if (!this.activity.isServiceAvailable()) {
            this.activity.requestBluetoothEnable();
        } else {
            this.activity.openConfirmIfReady();
        }
    }
}
