/*
 * Lists already paired Bluetooth devices and reports whether the adapter is on, fetching the
 * default adapter lazily on first use. Both methods treat a device with no Bluetooth adapter as an
 * empty list or as off instead of failing.
 */
package jp.co.prinonix.alc_mobile.a1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.model.Attribute;

public class BluetoothDevices {

    /**
     * Stays null until a method needs it; if the platform has no adapter, each later call asks
     * again.
     */
    private BluetoothAdapter adapter = null;

    /**
     * ペアリング済みのBluetoothデバイス一覧を取得
     * @return デバイス一覧のList
     */
    public List getPairedDeviceList() {
        AppLog.logDebug("f", "getBluetoothDataList()");

        // 戻り値の初期化
        List deviceList = new ArrayList();
        Attribute item;

        if(adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(adapter == null) {
            return deviceList;
        }


        //ペアリング済みデバイスの取得
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        // An adapter with no bonded devices yields an empty list, the same result as having no
        // adapter.
        if(devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                // Each bonded device becomes an Attribute built from an empty string, its name,
                // its address and true.
                item = new Attribute("", device.getName(), device.getAddress(), true);
                deviceList.add(item);
            }
        }
        return deviceList;
    }

    /**
     * Bluetoothアダプタのオン/オフ状態を取得
     * @return オン:true オフ:false
     */
    public boolean isBluetoothEnabled() {

        if(adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(adapter == null) {
            return false;
        }
        return adapter.isEnabled();
    }
}
