/*
 * On OK in the search-prepare dialog, refills the device list from paired devices, restarts
 * discovery and opens the search progress dialog.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.content.DialogInterface;

class RescanClickListener implements DialogInterface.OnClickListener {

	final SetBluetoothListActivity activity;
    RescanClickListener(SetBluetoothListActivity activity) {
    	this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        activity.deviceAdapter.clear();
        activity.deviceList = activity.readBluetoothList();
        for(int i = 0; i < activity.deviceList.size(); i++)
        	activity.deviceAdapter.add(activity.deviceList.get(i));

        // Cancelling first stops any search already running before the new one is started.
        activity.scanner.cancelDiscovery();
        activity.scanner.startDiscovery();
        activity.openSearchProgressDialog();
    }
}
