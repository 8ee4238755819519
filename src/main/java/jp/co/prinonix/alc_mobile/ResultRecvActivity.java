/*
 * Receives the measurement result from the Bluetooth device through the onReadCmd callback while a
 * 90-second countdown runs, then decides where the flow goes next. For command 21 it parses the
 * measure number, value and serial from the payload, saves a MeasurementRecord, trims the history
 * to 100 records and writes the camera photo to the record's path. It then moves to GetGpsActivity
 * or ResultSendActivity, or shows the mock-location dialog. Commands 23 and 24, any other command,
 * the Back key and a restart each disconnect Bluetooth and leave for an error or discontinued
 * screen. The countdown runs on the main looper, one tick per second, and stops in onPause.
 */
package jp.co.prinonix.alc_mobile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

public class ResultRecvActivity extends BluetoothActivity
	implements View.OnClickListener, Runnable {

	/**
	 * デバッグ用タグ
	 */
	private static final String 
		TAG = ResultRecvActivity.class.getSimpleName();

	TextView countView = null;
	/**
	 * Seconds left. run() reports the current value to messageHandler before decrementing it, so
	 * the ticks carry 90, 89, … 0, and the timer stops once the value drops below zero.
	 */
	int countdown = 90;
	private Handler timerHandler = new Handler(Looper.getMainLooper());
	private final Handler messageHandler = 
					new CountdownHandler(this, Looper.getMainLooper());
	
	/**
	 * Every branch disconnects Bluetooth first and then leaves this screen. setMsgReadEnd(true) at
	 * the end runs for all branches except the photo-decoding failure, which returns early.
	 */
	@Override
	public void onReadCmd(int eCommand, byte[] pData, int size)
	{
		super.onReadCmd(eCommand, pData, size);
		
		Intent intent = null;
		switch(eCommand) {
		case 21:
			this.disconnectBluetooth();
			String rAddress = "";
			String rValue = "0.000";
			String rSerial = "";
			// アドレスの解析
			try {
				// Payloads shorter than 6 bytes leave the address empty. Payloads of 6 to 11 bytes
				// take 4 bytes from offset 2, and payloads of 12 or more take 5 bytes from offset
				// 1.
				if (size < 6) {
					// do nothing
				} else {
					if (size < 12) {
						byte[] rAddressbytes = new byte[4];
						System.arraycopy(pData, 2, rAddressbytes, 0, 4);
						rAddress = new String(rAddressbytes, "UTF-8");
					} else {
						byte[] rAddressbytes = new byte[5];
						System.arraycopy(pData, 1, rAddressbytes, 0, 5);
						rAddress = new String(rAddressbytes, "UTF-8");
					}
				}
			} 
			catch(UnsupportedEncodingException e) {}
			// 測定値の解析
			try {
				// The value needs at least 10 bytes. Byte 6 becomes the leading digit, a '.'
				// (0x2E) is put at index 1, and bytes 7–9 become the three decimals, so
				// '0','1','2','5' at offsets 6–9 give "0.125". Shorter payloads keep "0.000".
				if (size < 10) {
					// do nothing
				} else {
					byte[] rValuebytes = new byte[5];
					System.arraycopy(pData, 6, rValuebytes, 0, 1);
					System.arraycopy(pData, 7, rValuebytes, 2, 3);
					rValuebytes[1] = 0x2E;
					rValue = new String(rValuebytes, "UTF-8");
				}
			} 
			catch(UnsupportedEncodingException e) {}
			// シリアルの解析
			try {
				// The 12-byte serial at offset 10 is read only when the payload is exactly 22
				// bytes; any other size leaves it empty.
				if (size == 22) {
					byte[] rSerialbytes = new byte[12];
					System.arraycopy(pData, 10, rSerialbytes, 0, 12);
					rSerial = new String(rSerialbytes, "UTF-8");
				}
			} 
			catch(UnsupportedEncodingException e) {}

			// The record from getConnectionInfo receives the parsed fields plus fixed defaults
			// (zero coordinates, empty comment, status 4) and is saved before the photo is
			// handled, so it stays stored even if the photo step below aborts.
			MeasurementRecord record = getConnectionInfo();
			record.measureNum = rAddress;
			record.val = rValue;
			record.serial = rSerial;

			// 緯度・経度は「0」をセットする
			record.latitude = "0";
			record.longitude = "0";
			// コメントは空にする
			record.address = "";
			// 送信方法
			record.sendType = settings.sendType;
			// 送信ステータス
			record.sendStat = 4;
			record.unitType = settings.unitType;

			// 測定データを保存
			SendDataHelper dbhelper = new SendDataHelper(this);
			dbhelper.saveRecord(record);
			dbhelper.close();

			// 履歴上限数を超えたら旧データをバッサリ削除
			dbhelper = new SendDataHelper(this);
			MeasurementRecord[] records = dbhelper.findRecords(null);
			if(records != null) {
				int len = records.length;
				// When more than 100 records come back, the first len - 100 entries of the
				// returned array are deleted by matching date, together with their photo files.
				// For 103 records, indices 0 to 2 are removed.
				if(len > 100) {
					int delNum = len - 100;
					for(int i = 0; i < delNum; i++) {
						 
						String filReg = "date = '" + records[i].date +"'";
						dbhelper.getReadableDatabase().delete(
								"sendData", filReg, null);
						File file = new File(records[i].photoPath);
						if(file.exists()) {
							file.delete();
						}
					}
				}
			}
			dbhelper.close();

			// 静止画をファイルに保存
			Bitmap bitmap = null;
			// decodeFile returns null when photo.jpg is missing or unreadable, and the copy call
			// then throws. Any failure here therefore ends the measurement on DiscontinuedActivity
			// before anything is written to record.photoPath.
			try {
				bitmap = BitmapFactory.
					decodeFile(getFilesDirPath()+"photo.jpg").
					copy(Bitmap.Config.ARGB_8888, true);
			} catch(Exception e) {
				// カメラ画像を正しく取得できていなければエラーとする
				this.disconnectBluetooth();
				intent = new Intent(ResultRecvActivity.this, DiscontinuedActivity.class);
				startActivity(intent);
				finish();
				return;
			}
	        FileOutputStream output = null;
	        // Re-encodes the copied bitmap as JPEG at quality 80 into record.photoPath. A write
	        // failure is ignored and the flow continues to the next screen.
	        try {
	            output = new FileOutputStream(record.photoPath);
	            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpegStream);
	            output.write(jpegStream.toByteArray());
	        } catch (IOException ex) {
	        } finally {
	            try {
	                if(output != null) {
	                	output.close();
	                }
	            } catch (IOException ex) {
	            }
	        }
			
			// If location was asked for but mock locations are enabled, only the warning dialog is
			// shown, once the record and photo above are saved.
			if (this.isLocationRequested() && this.isMockLocationEnabled()) {
				removeDialog(0);
				showDialog(0);
				break;
			}
	        // if have no gps, go to send (mail or http post)
			if(this.isLocationRequested())
				intent = new Intent(ResultRecvActivity.this, GetGpsActivity.class);
			else
				intent = new Intent(ResultRecvActivity.this, ResultSendActivity.class);
			startActivity(intent);
			finish();
			
			break;
		case 23:
			this.disconnectBluetooth();
			intent = new Intent(ResultRecvActivity.this, ErrCommandActivity.class);
			String errCode = this.formatCmdData(pData,size);
			intent.putExtra("ERR_CODE", errCode);
			startActivity(intent);
			finish();
			break;
		case 24:
			this.disconnectBluetooth();
			intent = new Intent(ResultRecvActivity.this, DiscontinuedActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			this.disconnectBluetooth();
			intent = new Intent(ResultRecvActivity.this, RecvErrActivity.class);			
			startActivity(intent);
			finish();
			break;
		}
		
		setMsgReadEnd(true);
	}

	/**
	 * Releasing Back during reception abandons the measurement: Bluetooth is disconnected and
	 * DiscontinuedActivity replaces this screen.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		if (action == KeyEvent.ACTION_UP) {
	        final int keyCode = event.getKeyCode();
	        switch(keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	disconnectBluetooth();
				Intent intent = new Intent(this, DiscontinuedActivity.class);
				startActivity(intent);
	        	finish();
	        	return true;
	        }
        }
	    return super.dispatchKeyEvent(event);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ButtonDisc:
			showDiscontinuedDialog();
			break;
		}
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logTag = TAG;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_recv_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        currentId = R.string.title_result_recv;
        showProgressStep(R.string.title_result_recv);
        
        ((Button)this.findViewById(R.id.ButtonDisc)).setOnClickListener(this);

        // The countdown starts at once with a zero delay, so the first run() reports 90 to
        // messageHandler on the main looper.
        countView = (TextView) this.findViewById(R.id.TextViewCount);
        // カウントダウンを開始、毎秒
        timerHandler.postDelayed(this, 0);
        
        checkReadMessage();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
        // Dialog 0 is the mock-location warning. Cancelling it abandons the measurement on
        // DiscontinuedActivity, while OK goes straight to ResultSendActivity and skips
        // GetGpsActivity.
        case 0:
            dialog = createSimpleDialog(
            		0,
            		R.string.dialog_title_mocklocation,
            		getText(R.string.dialog_msg_mocklocation).toString(),
            		new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            AppLog.logInfo(TAG, "Pushed Back Button");
                            removeDialog(0);
                            disconnectBluetooth();
                            Intent intent = new Intent(ResultRecvActivity.this, DiscontinuedActivity.class);
                            startActivity(intent);
                            finish();
                        }
            		},
            		R.string.btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            removeDialog(0);
                            disconnectBluetooth();
                            Intent intent = new Intent(ResultRecvActivity.this, ResultSendActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            break;
        }
        return dialog;
    }

	/**
	 * Pausing removes the pending countdown tick and disconnects Bluetooth, so leaving the screen
	 * ends reception.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// カウントダウンを停止
		timerHandler.removeCallbacks(this);

		disconnectBluetooth();
	}

	/**
	 * Returning to this screen after it was stopped never resumes reception; the measurement is
	 * treated as discontinued.
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		Intent intent = new Intent(ResultRecvActivity.this, DiscontinuedActivity.class);
		startActivity(intent);
		finish();
	}
	   
	@Override
	public void onResume()
	{
		super.onResume();
        // When requestRequiredPermissions returns true, the prompt sound is not played.
        if(this.requestRequiredPermissions(true)) return;
        this.playSound(R.raw.sound_07);
	}
	
	// カウントダウン処理
	@Override
	public void run() {
        // Message 100 carries the remaining seconds in arg1 for CountdownHandler. Because the
        // decrement happens after sending, the last message carries 0.
        messageHandler.obtainMessage(100, countdown, 0).sendToTarget();

		countdown--;
		if(countdown >= 0) {
			// タイマー
			timerHandler.postDelayed(this, 1000);
		}
	}
}
