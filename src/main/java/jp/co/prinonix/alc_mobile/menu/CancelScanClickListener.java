/*
 * Stops the activity's Bluetooth discovery when the cancel button of the search progress dialog,
 * set up in openSearchProgressDialog, is pressed.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.DialogInterface;

class CancelScanClickListener implements android.content.DialogInterface.OnClickListener {

    final SetBluetoothListActivity activity;

    CancelScanClickListener(SetBluetoothListActivity activity) {
    	this.activity = activity;
    }

    // キャンセルボタン
    public void onClick(DialogInterface dialog, int which)
    {
        activity.scanner.cancelDiscovery();
    }
}
