/*
 * Makes an outgoing RFCOMM connection to one device on a worker thread and hands the connected
 * socket to BluetoothService.connected. The socket is created in the constructor, and run stops
 * discovery and blocks in connect. A failed connect closes the socket and posts message -2. cancel
 * closes the socket from another thread unless the connect has already succeeded.
 */
package jp.co.prinonix.alc_mobile.a1;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * クライアント側のサービス処理スレッド。接続処理実行
 */
class ConnectThread extends Thread {
    /**
     * Null when socket creation failed; run then fails in connect through the generic catch and
     * posts -2.
     */
    private final BluetoothSocket socket;
    /**
     * Set only after connect() succeeds. connected calls cancel() afterwards, and this flag keeps
     * the socket open for ConnectedThread, so it must be set before that hand-off.
     */
    private boolean connected = false;
    final BluetoothService owner;

    /**
     * コンストラクタ
     * @param owner_ サービス処理定義クラスアドレス
     * @param device デバイスアドレス
     */
    public ConnectThread(BluetoothService owner_, BluetoothDevice device) {
        owner = owner_;

        BluetoothSocket tmp = null;

        // UUIDを指定してクライアントソケットを取得
        try {
            // The insecure variant does not require an authenticated link; an IOException leaves
            // tmp null.
            tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothService.SERIAL_UUID);
        } catch (IOException e) {
        }

        socket = tmp;

    }

    /**
     * 接続を切断
     */
    public void cancel() {
        AppLog.logDebug("d", "ConnectThread cancel");
        // Returning here keeps the socket handed to ConnectedThread from being closed when
        // connected cancels this thread.
        if(connected){
            return;
        }

        try {
            AppLog.logDebug("d", "Bluetooth Socket close");
            // Closing a socket blocked in connect makes that connect throw in run, so a stop
            // during connecting posts 2 from here and later -2 from run.
            socket.close();
            if(owner.handler != null) {
                Message msg = owner.handler.obtainMessage(2);
                owner.handler.sendMessage(msg);
            }
        }catch (IOException e){
            if(owner.handler != null) {
                Message msg = owner.handler.obtainMessage(-1);
                owner.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            if(owner.handler != null) {
                Message msg = owner.handler.obtainMessage(-1);
                owner.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Thread.startでの呼び出し元処理
     */
    @Override
    public void run() {
        AppLog.logDebug("d", "ConnectThread run");
        // デバイス検出は接続前に止める
        owner.adapter.cancelDiscovery();

        // クライアントソケット接続
        try {
            AppLog.logDebug("d", "Blurtooth Socket Connect");
            // Blocks until the link is up or fails.
            socket.connect();
        } catch (IOException e) {
            AppLog.logError("d", "Socket Connect:" + e.toString());
            try {
                AppLog.logDebug("d", "Bluetooth Socket Close");
                socket.close();
            } catch (IOException e2) {
                AppLog.logError("d", "Socket Close:" + e2.toString());
            } finally {
                if(owner.handler != null) {
                    Message msg = owner.handler.obtainMessage(-2);
                    owner.handler.sendMessage(msg);
                }
            }
            return;
        }catch (Exception e) {
            AppLog.logError("d", "Socket Connect:" + e.toString());
            if(owner.handler != null) {
                Message msg = owner.handler.obtainMessage(-2);
                owner.handler.sendMessage(msg);
            }
            return;
        }

        connected = true;
        // クライアント接続用のスレッド開始
        BluetoothService.connected(owner, socket);
    }

}
