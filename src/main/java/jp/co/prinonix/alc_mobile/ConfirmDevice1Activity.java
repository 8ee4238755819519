/*
 * Runs the first device-confirmation step: command 16, or run() acting as command 16, opens
 * ConfirmDevice2Activity with the Bluetooth link left open. Commands 23 and 24 and any other
 * command disconnect and open an error or discontinued screen. The proceeded flag tells onPause()
 * whether to disconnect. Once the activity has been stopped, returning to it never continues the
 * step, because onRestart() discontinues the measurement instead.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class ConfirmDevice1Activity extends BluetoothActivity implements View.OnClickListener, Runnable {
    private static final String TAG = ConfirmDevice1Activity.class.getSimpleName();

    /**
     * True only after command 16; it is never reset, because every path that sets it also finishes
     * the activity.
     */
    private boolean proceeded;

    /*================================================================*/
    /* onReadCmd                                                      */
    /*================================================================*/
    @Override
    public void onReadCmd(int cmd, byte[] cmddata, int len) {
        super.onReadCmd(cmd, cmddata, len);

        Intent intent;
        // Apart from the base handling, every command ends this screen: each case starts a new
        // activity and then finishes this one.
        switch (cmd) {
            case 16:
                proceeded = true;
                intent = new Intent(this, ConfirmDevice2Activity.class);
                break;
            case 24:
                disconnectBluetooth();
                intent = new Intent(this, DiscontinuedActivity.class);
                break;
            case 23:
                disconnectBluetooth();
                intent = new Intent(this, ErrCommandActivity.class);
                // Passes the formatted command payload to the error screen, which shows it in its
                // message.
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

        setContentView(R.layout.confirm_device1_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.currentId = R.string.title_confirm_device1;
        showProgressStep(R.string.title_confirm_device1);
        setButtonClickListener(R.id.ButtonDisc, this);

        // Android 7.0以上
        Spanned text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY...HTMLの解析の際に古いモード
            text = Html.fromHtml(getString(R.string.msg_confirm_device1), Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            text = Html.fromHtml(getString(R.string.msg_confirm_device1));
        }
        TextView textMsg = findViewById(R.id.TextViewMsg);
        textMsg.setText(text);
    }

    @Override
    public void onResume(){
        super.onResume();

        requestRequiredPermissions(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Until command 16 arrives, leaving the screen closes the Bluetooth link.
        if(!proceeded) disconnectBluetooth();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Because onPause() has already dropped the link unless the flow moved on, coming back
        // after a stop opens the discontinued screen instead of reconnecting.
        Intent intent = new Intent(this, DiscontinuedActivity.class);
        startActivity(intent);
        finish();
    }

    /*================================================================*/
    /* コンストラクタ / Runnable                                        */
    /*================================================================*/
    public ConfirmDevice1Activity() {
        proceeded = false;
    }

    @Override
    public void run() {
        // A posted run that arrives after finishing has begun does nothing; otherwise the flow
        // moves on as if command 16 had been received.
        if (isFinishing()) return;
        onReadCmd(16, null, 0);
    }

    /**
     * 戻るボタン押下時の処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Back always disconnects and discontinues the measurement, with no
                    // confirmation dialog.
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
                // The button path shows a dialog first, unlike the back key, which discontinues at
                // once.
                showDiscontinuedDialog();
                break;
        }
    }
}
