/*
 * Coordinates one Bluetooth serial link, either as client through connect or as server through
 * listen, and reports progress to a Handler. connect starts a ConnectThread and listen an
 * AcceptThread; whichever succeeds calls the static connected, which cancels both and starts a
 * ConnectedThread for data. state and the three thread fields are changed only under this object's
 * monitor, while the worker threads read handler and adapter directly. The handler message codes
 * used across these classes are 1 connected, 2 socket closed by cancel, -1 close failed, -2
 * connect failed and 3 data read.
 */
package jp.co.prinonix.alc_mobile.a1;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.UUID;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * Bluetooth通信処理クラス
 */
public class BluetoothService {

    /**
     * Bluetooth接続種別を示すUUID
     */
    final static UUID SERIAL_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Package-private so the worker threads can open sockets and cancel discovery through it; it
     * is null when the platform has no adapter.
     */
    BluetoothAdapter adapter = null;
    private BluetoothDevice device = null;

    private AcceptThread acceptThread = null;
    private ConnectThread connectThread = null;
    private ConnectedThread connectedThread = null;

    /**
     * Read by the worker threads without locking; setting it to null stops further messages.
     */
    Handler handler = null;

    /**
     * 0 initially and after stop, 2 after connect, 4 after listen, 3 after connected.
     */
    private int state = 0;

    /**
     * コンストラクタ
     * @param handler_ 通信結果の通知先
     */
    public BluetoothService(Handler handler_) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler_;
        this.state = 0;
    }

    /**
     * connectで指定したデバイスを取得
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * 通信結果を返答するためのハンドラーをセット
     * @param handler_ 通信結果の通知先
     */
    public void setHandler(Handler handler_) {
        this.handler = handler_;
    }

    /**
     * クライアントとして通信を確立する
     */
    public synchronized void connect(String mac_address) {
        // Unlike listen, connect runs in any state.
        AppLog.logDebug("d", "connectClient(" + mac_address + ")");

        // Cleared first so getDevice returns null when the address is rejected.
        device = null;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which ends
            // connect with the state unchanged.
            device = adapter.getRemoteDevice(mac_address);
            AppLog.logDebug("d", "Get BluetoothDevice OK");
        } catch (IllegalArgumentException e) {
            AppLog.logDebug("d", "connectClient" + e.toString());
            return;
        }

        try {
            // createBond is called through reflection; if it returns true, no ConnectThread is
            // created here, yet the state still becomes 2. When it returns false or the call
            // throws, a ConnectThread starts at once.
            Method m = device.getClass().getMethod("createBond");
            boolean result = (boolean) m.invoke(device);
            if(!result) {
                connectThread = new ConnectThread(this, device);
                connectThread.start();
            }
        } catch (Exception e) {
            connectThread = new ConnectThread(this, device);
            connectThread.start();
        }

        AppLog.logDebug("d", "State:" + state + "->2");
        state = 2;
    }

    /**
     * サーバーとして接続を待ち受ける
     */
    public synchronized void listen(boolean secure) {
        AppLog.logDebug("d", "connectServer() State=" + state);

        // listen does nothing unless the state is 0, so stop must run before listening again.
        if (state == 0) {

            acceptThread = new AcceptThread(this, secure);
            acceptThread.start();

            AppLog.logDebug("d", "State:" + state + "->4");
            state = 4;
        }
    }

    /**
     * 現在の接続をキャンセル
     */
    public synchronized void stop() {
        AppLog.logDebug("d", "stop()");
        // Threads are cancelled and dropped in every case, so after stop a new listen can start an
        // AcceptThread. A ConnectThread that has already connected ignores cancel, leaving its
        // socket to the ConnectedThread cancelled just after.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        if(connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        AppLog.logDebug("d", "State:" + state + "->0");
        state = 0;
    }

    /**
     * サーバースレッドの機能移行
     * 接続完了メッセージを各スレッドからコール
     * @param service BluetoothServiceオブジェクトアドレス
     * @param socket 通信ポートのオブジェクトアドレス
     */
    static void connected(BluetoothService service, BluetoothSocket socket) {
        // Locking the service shares the monitor of its synchronized methods, so a hand-off cannot
        // interleave with connect, listen or stop.
        synchronized(service) {
            AppLog.logDebug("d", "connected()");

            // 接続完了を通知
            if (service.handler != null) {
                // The connected message is posted before the old threads are cancelled, so the
                // handler sees it ahead of any close message those cancels send.
                Message msg = service.handler.obtainMessage(1);
                service.handler.sendMessage(msg);
            }

            // 接続試行・接続待ちスレッドを停止
            if (service.connectThread != null) {
                // On the client path ConnectThread has already set its connected flag, so this
                // cancel leaves the socket open.
                service.connectThread.cancel();
                service.connectThread = null;
            }

            if (service.acceptThread != null) {
                // On the server path the caller is the AcceptThread itself; cancel closes its
                // server socket while its run is still inside this call.
                service.acceptThread.cancel();
                service.acceptThread = null;
            }

            service.connectedThread = new ConnectedThread(service, socket);
            service.connectedThread.start();

            AppLog.logDebug("d", "State:" + service.state + "->3");
            service.state = 3;
        }
    }
}
