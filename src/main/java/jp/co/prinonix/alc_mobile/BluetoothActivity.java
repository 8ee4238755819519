/*
 * Serves as a base screen for Bluetooth work around one BluetoothService kept on the app object.
 * Creating, connecting or listening reuses that service and rebinds it to this activity's
 * main-looper handler; disconnecting detaches the handler and stops the service. Client
 * connections also register a bond-state receiver once, and disconnectBluetooth unregisters it.
 * onConnected, onConnectError and onReadCmd only log here. readBuffer and readBufferSize are
 * static, so every instance shares them; connectServer clears them, and checkReadMessage schedules
 * message 3 once at least 5 bytes are counted.
 */
package jp.co.prinonix.alc_mobile;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Arrays;

import jp.co.prinonix.alc_mobile.a1.BluetoothService;
import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * Bluetooth通信を行うActivity
 */
public class BluetoothActivity extends BaseActivity
{
  //------------------------
  // 定数
  static final String TAG = BluetoothActivity.class.getSimpleName();
  //------------------------
  //変数

  static byte[] readBuffer = new byte[64];
  /**
   * Static, so the count outlives any one activity instance until connectServer resets it to 0.
   */
  static int  readBufferSize = 0;

  boolean		msgReadEnd = false;

  private boolean receiverRegistered = false;

  //------------------------
  // Handler
  final Handler handler = new BluetoothMessageHandler( this, Looper.getMainLooper() );

  /**
   * The receivedRegistered flag guards this receiver, so repeated connectClient calls register it
   * only once. Only disconnectBluetooth unregisters it.
   */
  private BroadcastReceiver bondReceiver = new BondStateReceiver( this );
  //------------------------
  /**
   * Bluetooth機器接続完了処理
   */
  public void onConnected()
  {
    AppLog.logDebug( TAG, "BluetoothConnected()");
  }
  //------------------------
  /**
   * Bluetooth接続エラー処理
   */
  public void onConnectError()
  {
    AppLog.logDebug( TAG, "BluetoothConnectErr()");
  }
  //------------------------
  /**
   * Bluetooth機器動作コマンド処理(応答の確認)
   */
  public void onReadCmd( int cmd, byte[] packet, int packetLength )
  {
    AppLog.logDebug( TAG, "BluetoothReadCmd()");
    AppLog.logDebug( TAG, new StringBuilder("cmd[0x").append(AppLog.byteToHex((byte)(cmd&0xFF))).append("]/size[").append(packetLength).append("]").toString());
  }
  //------------------------
  /**
   * 受信バッファが5バイト以上なら、100ms後にメッセージ3を送る
   */
  protected void checkReadMessage()
  {
    AppLog.logDebug( TAG, new StringBuilder("checkReadMessage() bufSize=").append(readBufferSize).toString());
    // Below 5 nothing is posted. For example, a size of 4 waits and a size of 5 schedules one
    // message; each further call at 5 or more queues another.
    if ( readBufferSize >= 5 ) {
    	Message msgObj = handler.obtainMessage(3, -1, -1, null);
    	handler.sendMessageDelayed( msgObj, 100 );
    }
  }
	//------------------------
  public void connectClient( String address )
  {
    AppLog.logDebug( TAG, "connectBluetoothClient()");
    // The existing service is kept if there is one, but its handler is always reset so that
    // messages reach this screen.
    if ( app.bluetoothClient == null )
	    app.bluetoothClient = new BluetoothService( handler );
    app.bluetoothClient.setHandler( handler );
    app.bluetoothClient.connect( address );

    if ( bondReceiver != null && !receiverRegistered ) {
      final IntentFilter bondFilter = new IntentFilter();
      bondFilter.addAction( BluetoothDevice.ACTION_BOND_STATE_CHANGED );
      registerReceiver( bondReceiver, bondFilter );
      receiverRegistered = true;
      AppLog.logDebug( TAG, "registerReceiver：ACTION_BOND_STATE_CHANGED");
    }
  }
  //------------------------
	public void connectServer()
	{
		AppLog.logDebug( TAG, "connectBluetoothServer()");
		if ( app.bluetoothClient == null )
			app.bluetoothClient = new BluetoothService( handler );
		app.bluetoothClient.setHandler( handler );
	  // The shared buffer is zeroed and its count reset before listening, so bytes left from an
	  // earlier session are not counted.
	  Arrays.fill( readBuffer, (byte)(0));
	  readBufferSize = 0;
		// A securityType of 1 passes true; any other value passes false.
		app.bluetoothClient.listen(settings.securityType == 1);
	}
	//------------------------
	/**
	 * Bluetooth機器との接続を切断
	 */
  public void disconnectBluetooth()
  {
    AppLog.logDebug( TAG, "disconnectBluetooth()");
    if ( app.bluetoothClient != null )
    {
      // The handler is detached before stop, so this activity's handler is no longer set while
      // the client stops.
      app.bluetoothClient.setHandler( null );
			// The receiver is unregistered only inside this branch, so with no service present a
			// registered receiver stays registered.
			app.bluetoothClient.stop();
      if ( bondReceiver != null && receiverRegistered ) {
        unregisterReceiver( bondReceiver );
        receiverRegistered = false;
        AppLog.logDebug( TAG, "disconnectBluetooth unregisterReceiver");
      }
		}
  }

  /**
   * 動作コマンド後に送られるデータを文字列に変換
   */
  public String formatCmdData( byte[] packet, int length )
  {
    String data = "";

    // Only length 2 produces text; any other length returns an empty string. packet must hold at
    // least 2 bytes.
    if ( length == 2 )
    {
      // packet[1] is a signed byte formatted in decimal with at least two digits: 5 gives "05" and
      // 0x90 gives "-112".
      data = String.format( "%02d", packet[1] );
    }

    return data;
  }


  protected boolean getMsgReadEnd()
  {
    return msgReadEnd;
  }

  protected void setMsgReadEnd( boolean value )
  {
    AppLog.logDebug( TAG, new StringBuilder("setMsgReadEndFlg() ").append(value ? "true" : "false").toString());
    msgReadEnd = value;
  }

  //------------------------
  // 画面に対する処理
  //------------------------
	@Override
  public void onCreate( Bundle savedInstanceState )
	{
    super.onCreate( savedInstanceState );
		//------------------------
    //クライアントの作成
    if ( app.bluetoothClient == null )
	    app.bluetoothClient = new BluetoothService( handler );
    // Uses the same reuse-and-rebind step as connectClient, so the shared service reports to
    // whichever Bluetooth screen was created last.
    app.bluetoothClient.setHandler( handler );
	}
}
