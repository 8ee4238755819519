/*
 * Calls the activity's disconnectBluetooth when clicked; openConnectingDialog attaches it to the
 * connecting dialog's cancel button.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {

	final SetBluetoothListActivity activity;

	DismissClickListener(SetBluetoothListActivity setbluetoothlistactivity) {
		activity = setbluetoothlistactivity;
	}

    public void onClick(DialogInterface arg0, int arg1)
    {
    	activity.disconnectBluetooth();
    }
}
