/*
 * Runs the photo screen that reacts to commands read over Bluetooth from a breath sensor, with
 * static helpers that decode camera image bytes at reduced size. onCreate builds the layout, posts
 * a 40-second receive timeout and starts reading. onReadCmd then counts breath detections as
 * 3-2-1, locks the screen orientation on the first one, stamps the measurement time and calls the
 * subclass's onCalculated, or disconnects and opens an error or discontinued screen. timerHandler
 * carries both the timeout and the countdown task, and onPause removes both. onResume is final, so
 * subclasses add work through onResumeHook.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.message.CameraFeatures;
import jp.co.prinonix.alc_mobile.message.DeviceModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 撮影画面基底クラス
 *
 */
public abstract class SnapPhotoBaseActivity extends BluetoothActivity implements Runnable, View.OnClickListener {
    /** ログ出力用タグ */
    private static final String TAG = SnapPhotoBaseActivity.class.getSimpleName();
    /** アルコールセンサー反応回数 */
    private int breathCount = 0;
    /** 撮影メッセージ表示 */
    protected TextView snapMsgView = null;
    /** カウント表示 */
    protected TextView countView = null;
    /** 写真縮小版イメージ */
    protected ImageView photoView = null;
	/** タイムスタンプ文字列の保存 */
	protected String timeStamp = "";
	/** 通信タイムアウトを処理するためのハンドラ */
	Handler timerHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set back to 0 on the first breath detection, just before the countdown task is posted.
	 */
	int countdownStep = 0;
	/** 処理終了状態を表すフラグ */
	protected boolean endFlag = false;
	protected int sampleMode = 0;

    /**
     * 撮影QVGA版の写真縮小版イメージを読み込み<br>
     * @param data カメラから送られる画像のバイト列
     * @return イメージ
     */
    protected static Bitmap decodeScaledQvga(byte[] data) {
    	AppLog.logDebug(TAG, "loadBitmap[QVGA]");

    	// 縮小版イメージを取得
    	BitmapFactory.Options opts = new BitmapFactory.Options();

    	// まずサイズを判定
        opts.inJustDecodeBounds = true;
    	// Bounds-only pass: no pixels are allocated and only outWidth and outHeight are filled in,
    	// so the sample size can be chosen before the real decode.
    	BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    	AppLog.logDebug(TAG, new StringBuilder("-- size: w=").append(opts.outWidth).append(", h=").append(opts.outHeight).toString());

    	// 縮小率を計算
    	int scale, s_w, s_h;
    	// A wider-than-tall image is fitted to 320x240, and a portrait or square one to 240x320.
    	// Each side gets its own factor.
    	if  (opts.outWidth > opts.outHeight) {
            s_w = CameraFeatures.calcSampleSize(opts.outWidth, 320);
            s_h = CameraFeatures.calcSampleSize(opts.outHeight, 240);
        } else {
            s_w = CameraFeatures.calcSampleSize(opts.outWidth, 240);
            s_h = CameraFeatures.calcSampleSize(opts.outHeight, 320);
        }
    	// The larger factor wins so that both sides fit. For example, factors 4 and 2 give scale
    	// 4.
    	scale = Math.max(s_w, s_h);
    	AppLog.logDebug(TAG, new StringBuilder("-- scale=").append(scale).append(", s_w=").append(s_w).append(", s_h=").append(s_h).toString());

        // 縮小版イメージを読み込み
        opts.inJustDecodeBounds = false;
        // The second decode reuses the same options with bounds-only mode turned off, so it
        // returns pixels subsampled by this factor.
        opts.inSampleSize = scale;
    	return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * 撮影VGA版の写真縮小版イメージを読み込み<br>
     * @param data カメラから送られる画像のバイト列
     * @return 縮小されたイメージ
     */
    protected static Bitmap decodeScaledVga(byte[] data) {
    	AppLog.logDebug(TAG, "loadBitmap[VGA]");

    	// 縮小版イメージを取得
    	BitmapFactory.Options opts = new BitmapFactory.Options();

    	// まずサイズを判定
        opts.inJustDecodeBounds = true;
    	BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    	AppLog.logDebug(TAG, new StringBuilder("-- size: w=").append(opts.outWidth).append(", h=").append(opts.outHeight).toString());

    	// 縮小率を計算
    	int scale, s_w=1, s_h=1;
    	// Only the shorter side is fitted to 480 and the other factor stays 1, so scale is simply
    	// the shorter side's factor.
    	if  (opts.outWidth > opts.outHeight) {
            s_h = CameraFeatures.calcSampleSize(opts.outHeight, 480);
        } else {
            s_w = CameraFeatures.calcSampleSize(opts.outWidth, 480);
        }
    	scale = Math.max(s_w, s_h);
    	AppLog.logDebug(TAG, new StringBuilder("-- scale=").append(scale).append(", s_w=").append(s_w).append(", s_h=").append(s_h).toString());

        // 縮小版イメージを読み込み
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
    	return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * UI変更処理用の Handler クラス
     */
    protected Handler uiHandler = new DiscontinuedHandler(this, Looper.getMainLooper());

    /**
     * 息検知時に起動するタイマータスク
     */
    private Runnable countdownTask = new CountdownRunnable(this);

	/*
	 * (非 Javadoc)
	 * @see BluetoothActivity#onReadCmd(int, byte[], int)
	 */
	@Override
	public void onReadCmd(int bt_status, byte[] data, int ln) {
	    // Lets the base class see the command before this class branches on it.
	    super.onReadCmd(bt_status, data, ln);

	    // BTコマンド読込処理開始ログ
	    AppLog.logDebug(TAG, new StringBuilder("BluetoothReadCmd()：START msgReadEndFlg=").append(this.getMsgReadEnd()).toString());

	    // 取得したコマンドで分岐
	    switch ( bt_status ) {
	        // Status 18 means a breath was detected.
	        case 18:		// CMD_DETECT 息吹き有り
	        	AppLog.logDebug(TAG, "[CMD_DETECT]");

	            // 音声「検知しました」を再生
	            playSound(R.raw.sound_05);
	            playSound(R.raw.sound_06);

	            // 息吹きセンサ反応回数を加算
	            breathCount++;
	            AppLog.logDebug(TAG, new StringBuilder("breath=").append(breathCount).toString());

	            // breathCount survives across commands until status 19 zeroes it. The first three
	            // detections show 3, 2 and 1, and every later one blanks the counter.
	            switch(breathCount) {
	            case 1:
	            	// カウント：3
	            	if (this.getAppType() == DeviceModel.ALC_Mobile) {
	                	// The countdown task runs only for the ALC_Mobile app type. It is posted
	                	// with zero delay, so it runs on a later turn of the main loop, not inside
	                	// this call.
	                	countdownStep = 0;
	                	timerHandler.postDelayed(countdownTask, 0);
	            	}

	            	// 現在の画面向きで固定する
	            	WindowManager w = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	            	Display disp = w.getDefaultDisplay();
	        		// Locks the current orientation so the screen does not rotate mid-measurement.
	        		// Landscape at ROTATION_270 becomes reverse landscape and any other landscape
	        		// becomes normal landscape. Any orientation other than portrait or landscape
	        		// is left unlocked.
	        		int current = this.getResources().getConfiguration().orientation;
	        		if (current == Configuration.ORIENTATION_PORTRAIT) {
	        			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        		} else if (current == Configuration.ORIENTATION_LANDSCAPE) {
	        			if(disp.getRotation() == Surface.ROTATION_270) {
	        				// 逆向きの場合は逆向きの横画面で固定する
	        				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	        			} else {
	            			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            		}
	        		}
	            	countView.setText("3");
	        		break;
	            case 2:
	            	// カウント：2
	            	countView.setText("2");
	                break;
	            case 3:
	            	// カウント：1
	                countView.setText("1");
	                break;
                default:
                	countView.setText("");
                	break;
	            }
	            countView.invalidate();
	            break;

	        // Status 19 (reset) undoes case 18: it cancels the countdown, zeroes the count, blanks
	        // the counter and unlocks orientation.
	        case 19:		// CMD_RESET 風船リセット
	        	AppLog.logDebug(TAG, "[CMD_RESET]");
	        	// タイマータスクを終了する
	        	timerHandler.removeCallbacks(countdownTask);

	         	// 息吹きセンサー反応回数を0に戻す
	         	breathCount = 0;

	             countView.setText("");
	             // 画面向きの固定を解除する
	             setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	            // 音声「リセットしました」を再生
	            playSound(R.raw.sound_06);
	            break;

	        case 20:	// CMD_CALCULATE 酒気帯び反応
	        	AppLog.logDebug(TAG, "[CMD_CALCULATE]");

	    		// 測定レディの音声を中断
	        	this.stopSound();

	    		// 日付・時刻をコネクション情報に保存
	         	Date date = new Date();
	        	// One Date is formatted twice. The display form goes into the connection info, and
	        	// the compact yyyyMMddHHmmss form stays in timeStamp for subclasses.
	        	SimpleDateFormat d_fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	        	d_fmt.setTimeZone(TimeZone.getDefault());
	        	String str_date = d_fmt.format(date);
	        	SimpleDateFormat t_fmt = new SimpleDateFormat("yyyyMMddHHmmss");
	        	t_fmt.setTimeZone(TimeZone.getDefault());
	        	timeStamp = t_fmt.format(date);
	        	this.getConnectionInfo().date = str_date;

	        	// Runs after timeStamp and the connection date are set, so the subclass can read
	        	// both.
	        	onCalculated();
	            break;

	        case 23:	// CMD_ERR_END 無呼気・エラー
	        	AppLog.logDebug(TAG, "[CMD_ERR_END]");

	            // 接続を切断する
	 			disconnectBluetooth();

	 			// エラーコマンド画面
	 			Intent intent = new Intent(this, ErrCommandActivity.class);
	     		// The raw payload, formatted by formatCmdData, travels to the error screen as the
	     		// ERR_CODE extra.
	     		intent.putExtra("ERR_CODE", this.formatCmdData(data, ln));
	     		this.startActivity(intent);
	     		this.finish();
	        	break;
	        case 24:	// CMD_DISCONTINUE 途中終了
	        	AppLog.logDebug(TAG, "[CMD_DISCONTINUE]");

	        	// 接続を切断する
	 			disconnectBluetooth();

	 			// 途中終了画面
	 			intent = new Intent(this, DiscontinuedActivity.class);
	     		this.startActivity(intent);
	     		this.finish();
	        	break;

	        // Any status not handled above is treated as a receive error.
	        default:
	        	AppLog.logDebug(TAG, "[default]");
	        	// 接続を切断する
	 			disconnectBluetooth();

	 			// 通信エラー画面
	 			intent = new Intent(this, RecvErrActivity.class);
	     		this.startActivity(intent);
	     		this.finish();
	            break;
	    }

	    // コマンドの処理が完了したのでフラグをtrueにする(息検知・風船リセット時はtrueにしない)
	    if(bt_status != 18 && bt_status != 19) {
	    	// Marks the command as fully handled. Statuses 18 and 19 are excluded because further
	    	// commands are expected within the same measurement.
	    	this.setMsgReadEnd(true);
	    }

	    // BTコマンド読込処理終了ログ
	    AppLog.logDebug(TAG, new StringBuilder("BluetoothReadCmd()：END msgReadEndFlg=").append(this.getMsgReadEnd()).toString());
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // Only the key-up of BACK is consumed here. Its key-down and all other keys go to the
        // superclass.
        if (action == KeyEvent.ACTION_UP) {
        	switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            	// キーイベントを捕捉した場合にイベント消費フラグを返すので、
            	// 基底クラスのdispatchKeyEvent()を呼び出す代わりにtrueを返すのみ
            	disconnectBluetooth();
	 			Intent intent = new Intent(this, DiscontinuedActivity.class);
	     		this.startActivity(intent);
	     		this.finish();
            	return true;
            default:
            	break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

	/*
	 * (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
    	int id = view.getId();
    	// Only the discontinue button is handled, and it shows a confirmation dialog instead of
    	// leaving at once.
    	if(id == R.id.ButtonDisc){
			this.showDiscontinuedDialog();
    	}
    }

	/* (非 Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the screen on rotation. photoView is detached and cleared because the new
		// layout replaces it. snapMsgView and countView are looked up again because the old
		// references point at discarded views.
		super.onConfigurationChanged(newConfig);
        AppLog.logDebug(TAG, "onConfigurationChanged()");
        // 画像表示コントロールを親から削除する
        if (photoView != null) {
            ViewGroup parent = (ViewGroup) photoView.getParent();
            if (parent != null) {
                parent.removeView(photoView);
                photoView = null;
            }
        }

        // レイアウトを読み込む
		setContentView(R.layout.snap_photo_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ページタイトル
		currentId = R.string.title_snap_photo;
		this.showProgressStep(R.string.title_snap_photo);

		// 中断ボタン
		this.setButtonClickListener(R.id.ButtonDisc, this);
        snapMsgView = (TextView) findViewById(R.id.TextViewSnapMsg);
        countView = (TextView) findViewById(R.id.TextViewCount);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ログ出力
		logTag = TAG;

		// 基本の処理
		super.onCreate(savedInstanceState);

		// レイアウトを読み込む
		setContentView(R.layout.snap_photo_layout);

		// 機種名をログ出力
		AppLog.logDebug(TAG, new StringBuilder("MODEL:").append(Build.MODEL).toString());

		// 画面を常にアクティブにする
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ページタイトル
		currentId = R.string.title_snap_photo;
		this.showProgressStep(R.string.title_snap_photo);

		// 中断ボタン
		this.setButtonClickListener(R.id.ButtonDisc, this);
        snapMsgView = (TextView) findViewById(R.id.TextViewSnapMsg);
        countView = (TextView) findViewById(R.id.TextViewCount);

		// 受信タイムアウト(40秒)を設定する
		timerHandler.postDelayed(this, 40000L);
		// The 40-second timeout posted just before this call runs this activity's run() unless
		// onPause removes it first.
		checkReadMessage();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		// Both timer callbacks are removed so that neither the timeout nor the countdown fires
		// after the screen leaves. Bluetooth is disconnected unless endFlag is set.
		super.onPause();

		// 受信タイムアウトを停止
		timerHandler.removeCallbacks(this);

		// タイマータスクを停止
		timerHandler.removeCallbacks(countdownTask);

		// 処理終了フラグが立っていない場合は通信切断
		if(!endFlag) {
			// BTコネクション管理ハンドラーを通じて接続を切断する
 			disconnectBluetooth();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		// A return from the stopped state never resumes the measurement: it always ends on the
		// discontinued screen.
		startActivity(new Intent(this, DiscontinuedActivity.class));
	 	finish();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public final void onResume() {
		super.onResume();

        // 必要なパーミッション取得処理
        if (requestRequiredPermissions(true)) {
            // While permissions are being requested, the orientation unlock, the voice prompt and
            // the hook are all skipped.
            return;
        }

        // 画面向きの固定を解除する
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// 音声案内「息を吹きかけてください。」を再生
		playSound(R.raw.sound_05);

		// The hook runs last, after orientation is unlocked and the prompt has started.
		onResumeHook();
	}

	/**
	 * onResume時のフック
	 */
	protected void onResumeHook() {}

	/* (非 Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AppLog.logDebug(TAG, "onWindowFocusChanged()");
	}

	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// 受信タイムアウト処理
		AppLog.logDebug(TAG, "RECV_TIMEOUT_40");
		// 画面終了処理
		disconnectBluetooth();
		// Reached only when the timeout was not removed within 40 seconds. It disconnects and
		// shows the communication error screen.
		startActivity( new Intent(this, ComErrActivity.class) );
	 	finish();
	}

	/**
	 * 測定値処理
	 */
	abstract void onCalculated();

}
