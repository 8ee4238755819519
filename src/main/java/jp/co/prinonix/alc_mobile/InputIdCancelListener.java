package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * InputIDActivityのダイアログがキャンセルされた
 */
class InputIdCancelListener implements DialogInterface.OnCancelListener {
    final InputIDActivity activity;

    InputIdCancelListener(InputIDActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling does the same as the retry button: Bluetooth enable is requested if the
        // service is unavailable, otherwise address selection or Bluetooth confirmation follows.
        this.activity.confirmed = true;
        if (!this.activity.isServiceAvailable()) {
            this.activity.requestBluetoothEnable();
        }
        else if (this.activity.isSelAddressMode()) {
            this.activity.goToSelAddress();
        }
        else {
            this.activity.goToConfirmBT();
        }
    }
}
