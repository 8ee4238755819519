package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * InputIDActivityのダイアログのボタンが押された
 */
class InputIdRetryClickListener implements DialogInterface.OnClickListener {
    final InputIDActivity activity;

    InputIdRetryClickListener(InputIDActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Flow for this button: Bluetooth enable is requested when the service is unavailable,
        // otherwise address selection or Bluetooth confirmation follows.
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
