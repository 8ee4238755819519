package jp.co.prinonix.alc_mobile.menu;

import android.content.DialogInterface;

class PairClickListener implements android.content.DialogInterface.OnClickListener {

	final SetBluetoothListActivity activity;
	/**
	 * Holds the address passed as macAddr by openPairingDialog, and it is handed to connectClient.
	 */
	final String deviceName;

	PairClickListener(SetBluetoothListActivity setbluetoothlistactivity, String paramString)
	{
		activity = setbluetoothlistactivity;
		deviceName = paramString;
	}


	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		activity.connectClient(deviceName);
		activity.openConnectingDialog();
	}
}
