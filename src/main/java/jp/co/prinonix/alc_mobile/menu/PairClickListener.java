/*
 * Keeps the address passed to openPairingDialog. On Yes, it starts a connection to that address
 * through the activity, then opens the connecting dialog.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.DialogInterface;

class PairClickListener implements android.content.DialogInterface.OnClickListener {

	final SetBluetoothListActivity activity;
	final String macAddr;

	PairClickListener(SetBluetoothListActivity setbluetoothlistactivity, String macAddr)
	{
		activity = setbluetoothlistactivity;
		this.macAddr = macAddr;
	}


	public void onClick(DialogInterface dialog, int which)
	{
		activity.connectClient(macAddr);
		activity.openConnectingDialog();
	}
}
