/*
 * Waits on an RFCOMM server socket for a single incoming Bluetooth connection and hands it to
 * BluetoothService.connected. The server socket is opened in the constructor, and run blocks in
 * accept until a client arrives or the socket fails. cancel closes the server socket from another
 * thread, which makes a pending accept throw and run return.
 */
package jp.co.prinonix.alc_mobile.a1;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * サーバー側のサービス処理スレッド。リスン処理実行
 */
class AcceptThread extends Thread {
    private final BluetoothServerSocket serverSocket;
    final BluetoothService owner;

    /**
     * コンストラクタ
     * @param secure secure接続フラグ
     */
    public AcceptThread(BluetoothService owner_, boolean secure) {
        owner = owner_;

        // If listening throws, serverSocket stays null; run then fails in accept and returns
        // through the generic catch, and cancel's generic catch absorbs the failed close.
        BluetoothServerSocket tmp = null;
        AppLog.logDebug("d", "AcceptThread#constructor");

        // UUIDを指定してサーバーソケットを取得
        try {
            if (secure) {
                // The secure variant asks for an authenticated, encrypted link and the insecure
                // one does not; both register the same service name and SERIAL_UUID.
                tmp = owner.adapter.listenUsingRfcommWithServiceRecord("ALCMOBILE", BluetoothService.SERIAL_UUID);
            } else {
                tmp = owner.adapter.listenUsingInsecureRfcommWithServiceRecord("ALCMOBILE", BluetoothService.SERIAL_UUID);
            }
        } catch (IOException e) {
            AppLog.logError("d", "ServerSocket Listen Error:" + e.toString());
        } catch (Exception e) {
            AppLog.logError("d", "ServerSocket Listen Error:" + e.toString());
        }

        serverSocket = tmp;
    }

    /**
     * リスンを破棄
     */
    public void cancel() {
        AppLog.logDebug("d", "AcceptThread#cancel");
        try {
            serverSocket.close();
        } catch (IOException e) {
            AppLog.logError("d", "ServerSocket Close Error:" + e.toString());
        } catch (Exception e) {
            AppLog.logError("d", "ServerSocket Close Error:" + e.toString());
        }
    }

    /**
     * Thread.startでの呼び出し元処理
     */
    @Override
    public void run() {

        BluetoothSocket socket;
        AppLog.logDebug("d", "AcceptThread#run");
        while (true) {
            try {
                // accept blocks until a client connects; a null result loops and waits again.
                socket = serverSocket.accept();
                if (null != socket) {
                    break;
                }
            } catch (IOException e) {
                AppLog.logDebug("d", "ServerSocket Accept Error:" + e.toString());
                // Any accept failure, including the one caused by cancel, ends the thread without
                // notifying the handler.
                return;
            } catch (Exception e) {
                AppLog.logDebug("d", "ServerSocket Accept Error:" + e.toString());
                return;
            }
        }

        // クライアント接続用スレッド開始
        BluetoothService.connected(owner, socket);

        try {
            // connected has already cancelled this thread through the owner, so this close may
            // repeat that one; any error is only logged.
            serverSocket.close();
        } catch (IOException e) {
            AppLog.logError("d", "ServerSocket Close Error:" + e.toString());
        } catch (Exception e) {
            AppLog.logError("d", "ServerSocket Close Error:" + e.toString());
        }

    }

}
