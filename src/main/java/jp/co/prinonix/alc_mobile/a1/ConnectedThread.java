/*
 * Polls a connected Bluetooth socket for incoming bytes and forwards each chunk to the owner's
 * Handler as message 3. Streams are taken from the socket in the constructor, and run loops while
 * running is true. cancel clears that flag and closes the socket, which also makes a pending
 * stream call throw and end the loop.
 */
package jp.co.prinonix.alc_mobile.a1;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * 通信実行スレッド
 */
class ConnectedThread extends Thread {

    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final BluetoothSocket socket;
    /**
     * Cleared by cancel from another thread; run checks it on each pass.
     */
    private boolean running = true;
    final BluetoothService owner;

    /**
     * コンストラクタ
     * @param owner_ サービス処理定義クラスアドレス
     * @param socket_ BluetoothSocketアドレス
     */
    public ConnectedThread(BluetoothService owner_, BluetoothSocket socket_) {
        owner = owner_;

        AppLog.logDebug("d", "ConnectedThread");
        socket = socket_;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // 入出力ストリームを取得
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            AppLog.logError("d", "ConnectedThread:" + e.toString());
        }catch (Exception e) {
            AppLog.logError("d", "ConnectedThread:" + e.toString());
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    /**
     * 接続を切断
     */
    public void cancel() {
        AppLog.logDebug("d", "ConnectedThread cancel");
        running = false;
        try {
            AppLog.logDebug("d", "Bluetooth Socket close");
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
        }
    }

    /**
     * Thread.startでの呼び出し元処理
     */
    @Override
    public void run() {

        AppLog.logDebug("d", "ConnectedThread run");
        while(running) {
            try {
                // A new buffer per read is needed because the array itself travels in the message;
                // reusing one would let the next read overwrite data the handler has not handled
                // yet.
                byte[] buffer = new byte[128];
                // Checking available avoids blocking in read, so clearing running ends the loop on
                // its next pass; the loop does not sleep between checks.
                if (running && inputStream.available() > 0) {
                    int read = inputStream.read(buffer);
                    AppLog.logDebug("d", "Read Size:" + read + "byte");
                    AppLog.logDebug("d", "Read Data:{ " + AppLog.bytesToHex(buffer, read) + "}");
                    // 呼び出し元のHandlerに送信 (disconnect may have set it to null meanwhile)
                    Handler h = owner.handler;
                    // arg1 carries the byte count and obj the 128-byte array, so receivers must
                    // use only arg1 bytes; after a 5-byte read, entries 5 to 127 are zero.
                    if (h != null) h.obtainMessage(3, read, -1, buffer).sendToTarget();
                }
            } catch (IOException e) {
                AppLog.logError("d", "Error!!!");
                // A stream failure, including one caused by cancel closing the socket, ends the
                // thread without posting a message.
                break;
            }
        }
    }

}
