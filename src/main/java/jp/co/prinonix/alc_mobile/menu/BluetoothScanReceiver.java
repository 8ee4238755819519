/*
 * Handles Bluetooth discovery broadcasts for SetBluetoothListActivity, which registers it in
 * onStart for the found-device and discovery-finished actions. Each found device with a non-empty
 * address is appended to the activity's deviceAdapter unless a row with that address is already
 * there, and the search dialog's hit count is refreshed. When discovery finishes and the scanner
 * no longer reports discovering, the progress dialog is cancelled rather than dismissed, so a
 * cancel listener set on it fires.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.model.Attribute;

class BluetoothScanReceiver extends BroadcastReceiver {

    /**
     * Gives access to the activity's package-private scanner, deviceAdapter and progressDialog
     * members.
     */
    final SetBluetoothListActivity activity;

    BluetoothScanReceiver(SetBluetoothListActivity activity) {
    	this.activity = activity;
    }

    // デバイス検出時・検索完了時に呼び出される
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.logDebug(SetBluetoothListActivity.TAG,
                        (new StringBuilder()).append("BroadcastReceiver#onReceive() action=").append(action).append(", IsScanning=").append(activity.scanner.isDiscovering()).toString());
        
        if(BluetoothDevice.ACTION_FOUND.equals(action))
        {
            BluetoothDevice bluetoothdevice = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Devices that report an empty address are ignored.
            if(bluetoothdevice.getAddress().length() == 0)
                return;
            boolean flag = false;
            int i = 0;

            // Linear search over every current row, comparing value with the address. Paired
            // devices loaded before the scan are in the adapter too, so a paired device found
            // again is not listed twice. Example: rows with values A and B, device B found, match
            // at i = 1, flag set, nothing added.
            do {
                if(i >= activity.deviceAdapter.getCount())
                    break;
                if(((Attribute)activity.deviceAdapter.getItem(i)).value.equals(bluetoothdevice.getAddress()))
                {
                    flag = true;
                    break;
                }
                i++;
            } while(true);

            if(flag)
                return;
            
            String deviceName = bluetoothdevice.getName();
            
            // A null or empty Bluetooth name is replaced by the no_device_name string, so a row
            // never has a blank label.
            if(deviceName == null || deviceName.length() == 0)
                deviceName = activity.getString(R.string.no_device_name);
            
            activity.deviceAdapter.add(new Attribute("", deviceName, bluetoothdevice.getAddress(), false));
            if(activity.progressDialog != null) {
            	// Rebuilds the dialog text in the same form openSearchProgressDialog uses: search
            	// message, newline, then the row count after this add and hit_cnt. With two rows
            	// before the add, it shows 3.
            	String obj = (new StringBuilder()).append(activity.getText(R.string.dialog_search_bluetooth)).append("\n").append(activity.deviceAdapter.getCount()).append(activity.getString(R.string.hit_cnt)).toString();
            	((TextView)activity.progressDialog.findViewById(R.id.message_dialog_content)).setText(obj);
            }
        } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && activity.progressDialog != null && !activity.scanner.isDiscovering())
            activity.progressDialog.cancel();
        return;
    }
}
