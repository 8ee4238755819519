/*
 * Thin wrapper around the default adapter for starting, stopping and checking a scan for nearby
 * devices; the adapter is fetched once in the constructor.
 */
package jp.co.prinonix.alc_mobile.a1;

import android.bluetooth.BluetoothAdapter;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * ペアリングされ、かつ周囲のBluetoothデバイス検索を実行するためのクラス
 */
public class BluetoothDiscovery {

    private BluetoothAdapter adapter = null;

    public BluetoothDiscovery() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 現在の検索状態を取得
     * @return Discovery実行中:true 実行中ではない:false
     */
    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    /**
     * Bluetoothデバイスの検索
     * @return 検索開始に成功:true 失敗:false
     */
    public boolean startDiscovery() {
        AppLog.logDebug("e", "startDiscovery() , state=" + adapter.isDiscovering());
        // true only means the scan started; found devices arrive later through system broadcasts,
        // not as a return value.
        return adapter.startDiscovery();
    }

    /**
     * Bluetoothデバイスの検索中断
     */
    public void cancelDiscovery() {
        AppLog.logDebug("e", "cancelDiscovery() , state=" + adapter.isDiscovering());
        adapter.cancelDiscovery();
    }
}
