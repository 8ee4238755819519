/*
 * Waits for command 17 to move on to the photo step, choosing SnapPhotoCamera2Activity when
 * settings.camMode is "camera_mode_2" and SnapPhotoActivity otherwise. A 90-second timeout posted
 * in onCreate() calls run(), which disconnects and opens ComErrActivity; onPause() removes that
 * timeout. The photoStarted flag keeps the Bluetooth link open only for the hand-off to the photo
 * screen. onRestart() discontinues the measurement, so this screen is never resumed after a stop.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

public class ConfirmDevice2Activity extends BluetoothActivity implements View.OnClickListener, Runnable {
    private static final String TAG = ConfirmDevice2Activity.class.getSimpleName();

    /**
     * Bound to the main looper, so the timeout's run() executes on the UI thread.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private boolean photoStarted = false;

    /*================================================================*/
    /* onReadCmd                                                      */
    /*================================================================*/
    @Override
    public void onReadCmd(int cmd, byte[] cmddata, int len) {
        super.onReadCmd(cmd, cmddata, len);

        Intent intent;
        switch (cmd) {
            case 17:
                // Set before startActivity() so that the onPause() which follows leaves the link
                // connected.
                photoStarted = true;
                if (settings.camMode.equals("camera_mode_2")) {
                    intent = new Intent(this, SnapPhotoCamera2Activity.class);
                } else {
                    intent = new Intent(this, SnapPhotoActivity.class);
                }
                break;
            case 24:
                disconnectBluetooth();
                intent = new Intent(this, DiscontinuedActivity.class);
                break;
            case 23:
                disconnectBluetooth();
                intent = new Intent(this, ErrCommandActivity.class);
                intent.putExtra("ERR_CODE", formatCmdData(cmddata, len));
                break;
            default:
                disconnectBluetooth();
                intent = new Intent(this, RecvErrActivity.class);
                break;
        }

        startActivity(intent);
        finish();
        this.setMsgReadEnd(true);
    }

    /*================================================================*/
    /* Activity ライフサイクル                                          */
    /*================================================================*/
    @Override
    public void onCreate(Bundle savedInstanceState){
        logTag = TAG;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirm_device2_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.currentId = R.string.title_confirm_device2;
        this.showProgressStep(R.string.title_confirm_device2);
        setButtonClickListener(R.id.ButtonDisc, this);
        // 90000 ms is 90 seconds. The callback is this activity's run(), and onPause() removes it
        // by the same reference.
        timeoutHandler.postDelayed(this, 90000);

        checkReadMessage();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(requestRequiredPermissions(true)) return;
        playSound(R.raw.sound_04);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timeout is not posted again on resume; after a stop, onRestart() ends the screen
        // instead.
        timeoutHandler.removeCallbacks(this);
        if(!photoStarted) disconnectBluetooth();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        Intent intent = new Intent(this, DiscontinuedActivity.class);
        startActivity(intent);
        finish();
    }


    /*================================================================*/
    /* Runnable                                                       */
    /*================================================================*/
    @Override
    public void run() {
        // The timeout path: no command 17 arrived in time, so the link is closed and a
        // communication error is shown.
        disconnectBluetooth();

        Intent intent = new Intent(this, ComErrActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 戻るボタン押下時の処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Back always disconnects and discontinues the measurement, even while waiting
                    // for command 17.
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
        switch (v.getId()) {
            case R.id.ButtonDisc:
                showDiscontinuedDialog();
                break;
        }
    }
}
