package jp.co.prinonix.alc_mobile;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * Watches bond state changes. Once the device being connected is bonded, it posts message 1 to the
 * activity's handler.
 */
class BondStateReceiver
  extends BroadcastReceiver
{
  final BluetoothActivity activity;

  BondStateReceiver(BluetoothActivity activity) {this.activity = activity;}
  
  @Override
  public void onReceive(Context context, Intent intent) {
    AppLog.logDebug(BluetoothActivity.TAG, "BroadcastReceiver#onReceive()");
    
    String action = intent.getAction();
    
    if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
      // The MIN_VALUE default matches no case, so a missing extra is ignored. Other states,
      // such as BOND_NONE, do nothing.
      int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
      
      AppLog.logDebug(BluetoothActivity.TAG, "ACTION_BOND_STATE_CHANGED:" + bondState);
      
      switch (bondState) {
      case BluetoothDevice.BOND_BONDING: 
        AppLog.logDebug(BluetoothActivity.TAG, "[BOND_BONDING]");
        break;
      case BluetoothDevice.BOND_BONDED: 
        AppLog.logDebug(BluetoothActivity.TAG, "[BOND_BONDED]");
        // Only the device being connected counts.
        BluetoothDevice bondedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (bondedDevice != null && !bondedDevice.equals(this.activity.app.bluetoothClient.getDevice())) return;
        Message msg = this.activity.handler.obtainMessage(1);
        this.activity.handler.sendMessage(msg);
        return;
      }
    }
  }
}
