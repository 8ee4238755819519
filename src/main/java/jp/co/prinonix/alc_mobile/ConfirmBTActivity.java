/*
 * Runs the Bluetooth confirmation step of the measurement flow and decides on each resume whether
 * to connect at once, ask for Bluetooth to be enabled, or first show a mock-location or GPS
 * dialog. Connection and device events arrive through onConnected(), run() and onReadCmd(), which
 * start the next activity or show an error dialog. The proceeded flag tells onPause() to keep the
 * link open once the flow has moved on, while returnedFromSettings and settingsResultPending link
 * onActivityResult() to the onResume() that follows it. Button visibility, the resume branch and
 * the back-key target all use one test built from isUnregisteredMode(), isFlagNoAndNotSelAddress()
 * and hasIdWithoutSelAddress().
 */
package jp.co.prinonix.alc_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import jp.co.prinonix.alc_mobile.message.DeviceModel;
import jp.co.prinonix.alc_mobile.message.SettingsStore;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

public class ConfirmBTActivity extends BluetoothActivity implements View.OnClickListener, Runnable {
    private static final String TAG = ConfirmBTActivity.class.getSimpleName();

    /**
     * Becomes true once onConnected() runs or command 16 is read; while it is false, onPause()
     * disconnects Bluetooth.
     */
    private boolean proceeded;
    /**
     * The shown code only ever clears this flag; onResume() shows GPS dialog 1 only while it is
     * false.
     */
    boolean gpsDialogShown;
    /**
     * Set only when request 1 returns, and cleared only on creation, so every later resume
     * connects without checking isServiceAvailable() again.
     */
    private boolean returnedFromSettings;     // 設定画面（Settings）から戻った
    private boolean settingsResultPending;    // onActivityResult 直後の onResume では処理しない
    /*================================================================*/
    /* onReadCmd                                                      */
    /*================================================================*/
    @Override
    public void onReadCmd(int cmd, byte[] cmddata, int len) {
        super.onReadCmd(cmd, cmddata, len);
        // ALC_Mobile moves on from this screen through onConnected() instead, so here it only gets
        // the base handling.
        if (getAppType() == DeviceModel.ALC_Mobile) return;

        Intent intent;
        switch (cmd) {
            case 16:
                proceeded = true;
                // Command 16 stops on dialog 4 when app linking is limited outside unregistered
                // mode, or on dialog 3 when the resolved sender address equals the input_addr
                // string; both return before startActivity(), so the screen stays open.
                if (settings.isAppLinkLimited() && !isUnregisteredMode()) {
                    // Removing the dialog before showing it makes onCreateDialog() build a new
                    // instance instead of reusing a cached one.
                    removeDialog(4);
                    showDialog(4);
                    return;
                }
                if (SettingsStore.resolveFromAddress(this,  settings).equals(getString(R.string.input_addr))) {
                    removeDialog(3);
                    showDialog(3);
                    return;
                } else {
                    intent = new Intent(this, ConfirmDevice2Activity.class);
                }
                break;
            case 24:
                disconnectBluetooth();
                intent = new Intent(this, DiscontinuedActivity.class);
                break;
            case 23:
                disconnectBluetooth();
                intent = new Intent(this, ErrCommandActivity.class);
                // ErrCommandActivity reads this extra and puts it into its message.
                intent.putExtra("ERR_CODE", formatCmdData(cmddata, len));
                break;
            default:
                // Any command other than 16, 23 and 24 is treated as a receive error.
                disconnectBluetooth();
                intent = new Intent(this, RecvErrActivity.class);
                break;
        }

        // Only the cases that built an intent reach this point; the dialog branches returned
        // earlier.
        startActivity(intent);
        finish();
        this.setMsgReadEnd(true);
    }

    /*================================================================*/
    /* onActivityResult                                               */
    /*================================================================*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 is the Bluetooth enable request. On RESULT_OK the server connection starts
        // here, and settingsResultPending makes the next onResume() skip its own connect step, so
        // it is not started twice. Any other result leaves connecting to that onResume().
        if (requestCode == 1) {
            returnedFromSettings = true;
            if (resultCode == Activity.RESULT_OK) {
                super.connectServer();
                settingsResultPending = true;
            }
        }
    }

    /*================================================================*/
    /* Activity ライフサイクル                                          */
    /*================================================================*/
    @Override
    public void onCreate(Bundle savedInstanceState){
        logTag = TAG;
        super.onCreate(savedInstanceState);

        // When the activity is launched from history, the stored connection record is cleared and
        // the start screen opened, and the return skips all layout setup.
        if (isLaunchedFromHistory()) {
            getConnectionInfo().clear();
            openStartScreen(false);
            return;
        }

        setContentView(R.layout.confirm_bt_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ALC_Mobile uses one title and message, and every other model uses the mobile2 variants.
        this.currentId = getAppType() == DeviceModel.ALC_Mobile ?
                R.string.title_confirm_bt : R.string.title_confirm_bt_mobile2;
        this.showProgressStep(currentId);

        TextView textTitle = findViewById(R.id.TextViewTitle);
        textTitle.setText(this.currentId);

        setButtonClickListener(R.id.ButtonDisc, this);
        setButtonClickListener(R.id.ButtonEnd, this);
        setButtonClickListener(R.id.ButtonSetting, this);

        int message_id = getAppType() == DeviceModel.ALC_Mobile ?
                R.string.msg_confirm_bt : R.string.msg_confirm_bt_mobile2;

        // Android 7.0以上
        Spanned text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY...HTMLの解析の際に古いモード
            text = Html.fromHtml(getString(message_id), Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            text = Html.fromHtml(getString(message_id));
        }
        TextView textMsg = findViewById(R.id.TextViewMsg);
        textMsg.setText(text);

        // ボタン表示制御
        if ((!isUnregisteredMode() && isFlagNoAndNotSelAddress())
                || (isUnregisteredMode() && hasIdWithoutSelAddress())) {
            // In this mode only the Settings and End buttons are offered. onResume() uses the same
            // test to run the location checks, and dispatchKeyEvent() uses its exact inverse.
            findViewById(R.id.ButtonDisc).setVisibility(View.GONE);
            findViewById(R.id.ButtonSetting).setVisibility(View.VISIBLE);
            findViewById(R.id.ButtonEnd).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ButtonDisc).setVisibility(View.VISIBLE);
            findViewById(R.id.ButtonSetting).setVisibility(View.GONE);
            findViewById(R.id.ButtonEnd).setVisibility(View.GONE);
        }

        gpsDialogShown = false;
        returnedFromSettings = false;
        settingsResultPending = false;
    }

    /**
     * Continues from the dialogs once Bluetooth is on: starts listening for the device.
     */
    static void startListening(ConfirmBTActivity activity) {
        // Uses the same inherited connectServer() that onResume() calls when Bluetooth is already
        // usable.
        activity.connectServer();
    }

    public ConfirmBTActivity() {
        proceeded = false;
        gpsDialogShown = false;
        returnedFromSettings = false;
        settingsResultPending = false;
    }

    @Override
    public void onResume(){
        super.onResume();

        // A true result means permissions are being requested, so the rest of the resume work
        // waits for a later resume.
        if(requestRequiredPermissions(true)) return;

        showAccountDialogIfNeeded();

        playSound(R.raw.sound_03);

            // Set only by a successful Bluetooth enable result, which already called
            // connectServer(), so this resume must not connect a second time.
            if (settingsResultPending) {
            // onActivityResult 直後は何もしない
        } else if ((!isUnregisteredMode() && isFlagNoAndNotSelAddress())
                || (isUnregisteredMode() && hasIdWithoutSelAddress())) {
            // The checks run in order: mock location first (dialog 2), then GPS off (dialog 1,
            // unless already shown), then connecting. When location is not requested, the code
            // goes straight to connecting or to asking for Bluetooth to be enabled.
            if (isLocationRequested() && isMockLocationEnabled()) {
                removeDialog(2);
                showDialog(2);
            } else if (isLocationRequested() && !gpsDialogShown && !isGpsProviderEnabled()) {
                removeDialog(1);
                showDialog(1);
            } else if (returnedFromSettings || isServiceAvailable()) {
                super.connectServer();
            } else {
                requestBluetoothEnable();
            }
            // In registered mode the connection record is reset to state "0" every time this
            // branch runs, even when a dialog was just shown.
            if (!isUnregisteredMode()) {
                MeasurementRecord mr = getConnectionInfo();
                mr.clear();
                mr.state = "0";
            }
        } else {
            if (returnedFromSettings || isServiceAvailable()) {
                super.connectServer();
            } else {
                requestBluetoothEnable();
            }
        }
        // Cleared here so that only the first resume after onActivityResult() is skipped.
        settingsResultPending = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // All four managed dialogs are dropped so none comes back by itself; onResume() shows them
        // again as needed.
        removeDialog(1);
        removeDialog(2);
        removeDialog(3);
        removeDialog(4);

        // The link stays open only when the next screen has taken it over.
        if(!proceeded) disconnectBluetooth();
    }

    /*================================================================*/
    /* onConnected / Runnable                                          */
    /*================================================================*/
    @Override
    public void onConnected() {
        proceeded = true;
        // Outside select mode the destination is slot 1 (sendAddr1, see getMailServerUrl()).
        if (!isSelAddressMode()) getConnectionInfo().sentToNo = 1;
        // Only ALC_Mobile moves on here, to ConfirmDevice1Activity; other models wait for command
        // 16 in onReadCmd().
        if (getAppType() == DeviceModel.ALC_Mobile) {
            Intent intent = new Intent(this, ConfirmDevice1Activity.class);
            startActivity(intent);
            finish();
            setMsgReadEnd(true);
        }
    }

    @Override
    public void run() {
        // A posted run that arrives after the activity has started finishing does nothing.
        if (isFinishing()) return;
        onConnected();
        if (getAppType() == DeviceModel.ALC_Mobile2) {
            // For ALC_Mobile2 this feeds command 16 directly, with no data and length 0, so the
            // flow continues without waiting for the device.
            onReadCmd(16, null, 0);
        }
    }

    /**
     * 戻るボタン押下時の処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    disconnectBluetooth();
                    // This is the negation of the button test in onCreate(): DiscontinuedActivity
                    // opens only when the Discontinue button was shown, and in the Settings/End
                    // mode the activity just finishes.
                    if ((isUnregisteredMode() || !isFlagNoAndNotSelAddress())
                            && !(isUnregisteredMode() && hasIdWithoutSelAddress())) {
                        Intent intent = new Intent(this, DiscontinuedActivity.class);
                        startActivity(intent);
                    }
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
            case R.id.ButtonEnd:
                showAppEndDialog();
                break;
            case R.id.ButtonSetting:
                // オプションメニューを開く
                openOptionsMenu();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The superclass result is kept for any id not handled below.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case 1: // 位置情報設定ダイアログ
                // Cancel, Yes and No each get their own listener: Yes opens location settings and
                // No retries.
                dialog = createThreeButtonDialog(android.R.drawable.ic_menu_help,
                        R.string.dialog_title_gps, getText(R.string.dialog_msg_gps).toString(),
                        new ConfirmBTCancelListener(this),
                        R.string.btn_yes,
                        new ConfirmBTLocationSettingsListener(this),
                        R.string.btn_no,
                        new ConfirmBTRetryListener(this));
                break;
            case 2:
                dialog = createSimpleDialog(android.R.drawable.ic_menu_info_details,
                        R.string.dialog_title_mocklocation,
                        getText(R.string.dialog_msg_mocklocation).toString(),
                        new ConfirmBTFinishListener(this),
                        R.string.btn_ok,
                        new ConfirmBTDevSettingsListener(this));
                break;
            case 3:
                // Dialogs 3 and 4 pass null as the cancel listener and differ only in their
                // icon-sharing message and their OK listener.
                dialog = createSimpleDialog(android.R.drawable.ic_menu_close_clear_cancel,
                        R.string.dialog_title_from_err,
                        getText(R.string.dialog_msg_from_err).toString(),
                        null,
                        R.string.btn_ok,
                        new ConfirmBTOkListener(this));
                break;
            case 4:
                dialog = createSimpleDialog(android.R.drawable.ic_menu_close_clear_cancel,
                        R.string.dialog_title_from_err,
                        getText(R.string.dialog_measurement_from_other_app).toString(),
                        null,
                        R.string.btn_ok,
                        new ConfirmBTDismissListener(this));
                break;
        }
        return dialog;
    }
}
