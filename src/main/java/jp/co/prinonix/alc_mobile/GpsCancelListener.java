/*
 * Closes the location screen when the GPS error dialog is cancelled, for example with the back
 * key.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * GPSエラーのダイアログがキャンセルされた
 */
class GpsCancelListener implements DialogInterface.OnCancelListener {
    final GetGpsActivity activity;

    GpsCancelListener(GetGpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
