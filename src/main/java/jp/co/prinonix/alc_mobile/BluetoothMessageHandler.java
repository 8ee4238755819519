/*
 * Runs on the looper it is given and turns Bluetooth events into calls on the activity. Code 1
 * calls onConnected and code -2 calls onConnectError. Code 3 appends a received chunk to the
 * static readBuffer and readBufferSize held by BluetoothActivity, then tries to cut one command
 * out of it. A command is framed by a length byte at offset 4, and each complete command goes to
 * onReadCmd. Leftover bytes move to the front of the buffer, and a code-3 message with no bytes is
 * reposted through the activity's handler so they get parsed in turn.
 */
package jp.co.prinonix.alc_mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.prinonix.alc_mobile.message.AppLog;

import java.util.Arrays;

class BluetoothMessageHandler extends Handler
{
  final BluetoothActivity activity;

  BluetoothMessageHandler(BluetoothActivity activity, Looper looper)
  {
    super(looper);
    this.activity = activity;
  }
  
  @Override
  public void handleMessage(Message msg) {
    AppLog.logDebug(BluetoothActivity.TAG, "handleMessage:" + msg.what);
    

    // Codes other than 1, -2 and 3 are only logged.
    switch (msg.what) {
    case 1: 
      AppLog.logDebug(BluetoothActivity.TAG, "[CONNECTED]");
      this.activity.onConnected();
      break;
    
    case -2: 
      AppLog.logDebug(BluetoothActivity.TAG, "[CONNECT_ERROR]");
      this.activity.onConnectError();
      break;
    
    case 3: 
      AppLog.logDebug(BluetoothActivity.TAG, "*****[MESSAGE_READ]***** (start)");
      byte[] readBuf = (byte[]) msg.obj;
      // arg1 holds how many bytes of obj are valid. The repost below carries a null obj and -1, so
      // it adds no bytes and only reparses what is stored.
      int readSize = msg.arg1;
      
      AppLog.logDebug(BluetoothActivity.TAG, "prevBuf= { " + 
        AppLog.bytesToHex(BluetoothActivity.readBuffer, BluetoothActivity.readBufferSize) + 
        "}");
      

      AppLog.logDebug(BluetoothActivity.TAG, "readBuf= { " + 
        AppLog.bytesToHex(readBuf, readSize) + 
        "}");
      

      if ((readBuf != null) && (readSize > 0)) {
        // A count larger than the array is clamped to the array's length.
        if (readSize > readBuf.length) {
          readSize = readBuf.length;
        }
        // If the chunk does not fit in the free space, the stored bytes are wiped and the chunk is
        // dropped too, so parsing restarts from an empty buffer.
        if (readSize > BluetoothActivity.readBuffer.length - BluetoothActivity.readBufferSize) {
          AppLog.logDebug(BluetoothActivity.TAG, "buffer overflow, discarded");
          Arrays.fill(BluetoothActivity.readBuffer, (byte)0);
          BluetoothActivity.readBufferSize = 0;
          AppLog.logDebug(BluetoothActivity.TAG, "*****[MESSAGE_READ]***** (end)");
          return;
        }
        System.arraycopy(readBuf, 0, BluetoothActivity.readBuffer, BluetoothActivity.readBufferSize, readSize);
        BluetoothActivity.readBufferSize += readSize;
      }
      AppLog.logDebug(BluetoothActivity.TAG, "buffer= { " + 
        AppLog.bytesToHex(BluetoothActivity.readBuffer, BluetoothActivity.readBufferSize) + 
        "}");
      

      AppLog.logDebug(BluetoothActivity.TAG, "bufSize=" + BluetoothActivity.readBufferSize);
      

      // While msgReadEnd is set, bytes still accumulate but no command is parsed.
      if (this.activity.msgReadEnd) {
        AppLog.logDebug(BluetoothActivity.TAG, "msgReadEndflg=true");
      }
      else
      {
        // With fewer than 5 bytes the length byte at offset 4 has not arrived yet, so the handler
        // waits for more input.
        if (BluetoothActivity.readBufferSize < 5) {
          AppLog.logDebug(BluetoothActivity.TAG, "*****[MESSAGE_READ]***** (end)");
          return;
        }
        
        // The byte at offset 4 is the data length; a full command is that plus 7 framing bytes
        int dataLen = BluetoothActivity.readBuffer[4] & 0xFF;
        int cmdLen = dataLen + 7;
        
        AppLog.logDebug(BluetoothActivity.TAG, "cmdLen=" + cmdLen + ", dataLen=" + dataLen + " [0x" + 
          AppLog.byteToHex(BluetoothActivity.readBuffer[4]) + "]");
        
        // dataLen is masked to 0–255, so cmdLen ranges from 7 to 262. A length the buffer could
        // never hold is treated as bad framing, and everything stored is discarded.
        if (cmdLen > BluetoothActivity.readBuffer.length) {
          AppLog.logDebug(BluetoothActivity.TAG, "cmdLen exceeds buffer, discarded");
          Arrays.fill(BluetoothActivity.readBuffer, (byte)0);
          BluetoothActivity.readBufferSize = 0;
          AppLog.logDebug(BluetoothActivity.TAG, "*****[MESSAGE_READ]***** (end)");
          return;
        }

        // If fewer than cmdLen bytes are stored, they are kept and the next chunk is awaited.
        if (cmdLen <= BluetoothActivity.readBufferSize) {
          AppLog.logDebug(BluetoothActivity.TAG, "bufSize OK { " + 
            AppLog.bytesToHex(BluetoothActivity.readBuffer, BluetoothActivity.readBufferSize) + 
            "}");
          
          byte[] cmdData = new byte[dataLen];
          System.arraycopy(BluetoothActivity.readBuffer, 5, cmdData, 0, dataLen);
          // Passes the byte at offset 5, which is also the first data byte, plus a fresh copy of
          // the dataLen bytes starting there. With dataLen 0 the copy is empty.
          this.activity.onReadCmd(BluetoothActivity.readBuffer[5], cmdData, dataLen);
          if (cmdLen == BluetoothActivity.readBufferSize) {
            Arrays.fill(BluetoothActivity.readBuffer, (byte)0);
            BluetoothActivity.readBufferSize = 0;
          } else {
            // Keep the bytes after this command and process them again shortly
            int nextSize = BluetoothActivity.readBufferSize - cmdLen;
            byte[] nextBuf = new byte[nextSize];
            System.arraycopy(BluetoothActivity.readBuffer, cmdLen, nextBuf, 0, nextSize);
            Arrays.fill(BluetoothActivity.readBuffer, (byte)0);
            System.arraycopy(nextBuf, 0, BluetoothActivity.readBuffer, 0, nextSize);
            BluetoothActivity.readBufferSize = nextSize;
            
            AppLog.logDebug(BluetoothActivity.TAG, "nextbuf= { " + 
              AppLog.bytesToHex(BluetoothActivity.readBuffer, BluetoothActivity.readBufferSize) + 
              "}");
            

            AppLog.logDebug(BluetoothActivity.TAG, "nextSize=" + BluetoothActivity.readBufferSize);
            // Example: 12 bytes stored with 3 at offset 4 give cmdLen 10. Bytes 10 and 11 move to
            // the front and the size becomes 2. The repost arrives 100 ms later, finds fewer than
            // 5 bytes and waits for input.
            Message repost = this.activity.handler.obtainMessage(3, -1, -1, null);
            this.activity.handler.sendMessageDelayed(repost, 100L);
          }
        }
      }
      AppLog.logDebug(BluetoothActivity.TAG, "*****[MESSAGE_READ]***** (end)");
      break;
    }
  }
}
