/*
 * Builds a list of the configured destination slots that have an address and, once one is tapped,
 * stores it and moves on only when the location and Bluetooth checks allow it. onItemClick,
 * onResume and onActivityResult all lead into checkAndOpenConfirm or openConfirmIfReady. The flags
 * addressSelected, resultReceived and skipResume carry state between those calls. A GPS or
 * mock-location dialog stops the chain until its listeners act, and a Bluetooth enable request is
 * made on each check until onActivityResult has seen request code 1. Both the buttons shown and
 * what the Back key does depend on isStartScreen.
 */
package jp.co.prinonix.alc_mobile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the five destinations set under communication settings. The chosen
 * address becomes settings.sendAddr (read by getMailServerUrl()) and its slot number the record's
 * sentToNo; then the location and Bluetooth checks run and ConfirmBTActivity opens.
 */
public class SelAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = SelAddressActivity.class.getSimpleName();

    /**
     * While false and the GPS provider is off, the checks show dialog 1 again.
     */
    boolean gpsDialogShown = false;
    private boolean addressSelected = false;  // 送信先を選択済みか
    private boolean resultReceived = false;   // 要求コード1の結果を受け取ったか
    private boolean skipResume = false;       // onActivityResult直後のResume処理を飛ばす場合にtrue
    // 一覧の各行の送信先番号(1～5)とアドレス
    private final List<Integer> slots = new ArrayList<Integer>();
    private final List<String> addresses = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so any use of logTag in the base class already sees
        // this screen's tag.
        logTag = TAG;
        super.onCreate(savedInstanceState);

        // A launch from the recent-apps history drops any measurement in progress and goes back to
        // the start screen without building this layout.
        if (isLaunchedFromHistory()) {
            getConnectionInfo().clear();
            openStartScreen(false);
            return;
        }

        setContentView(R.layout.sel_address_layout);
        currentId = R.string.title_sel_address;
        showProgressStep(currentId);

        setButtonClickListener(R.id.ButtonDisc, this);
        setButtonClickListener(R.id.ButtonEnd, this);
        setButtonClickListener(R.id.ButtonSetting, this);

        // Only slots with an address are listed; a slot without a name shows its address.
        String[] names = {settings.sendName1, settings.sendName2, settings.sendName3, settings.sendName4, settings.sendName5};
        String[] addrs = {settings.sendAddr1, settings.sendAddr2, settings.sendAddr3, settings.sendAddr4, settings.sendAddr5};
        int[] circles = {R.string.circle_1, R.string.circle_2, R.string.circle_3, R.string.circle_4, R.string.circle_5};
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            if (addrs[i].length() == 0) continue;
            // slots and addresses stay parallel to the adapter rows: with addresses only in slots
            // 1 and 3, row 0 maps to slot 1 and row 1 to slot 3, which onItemClick relies on.
            slots.add(i + 1);
            addresses.add(addrs[i]);
            // The label is the circled number plus the name; a name of only whitespace trims to
            // empty and counts as no name.
            items.add(getString(circles[i]) + ((names[i].trim().length() > 0) ? names[i] : addrs[i]));
        }
        ListView listView = (ListView) findViewById(R.id.ListViewAddr);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.single_list, R.id.TextViewItem, items));
        listView.setOnItemClickListener(this);

        // ボタン表示制御: the start screen of the mode offers Settings and End, otherwise Discontinue.
        if (isStartScreen()) {
            // 登録モードの開始画面では計測情報を初期化する
            if (!isUnregisteredMode()) getConnectionInfo().clear();
            findViewById(R.id.ButtonDisc).setVisibility(View.GONE);
            findViewById(R.id.ButtonSetting).setVisibility(View.VISIBLE);
            findViewById(R.id.ButtonEnd).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ButtonDisc).setVisibility(View.VISIBLE);
            findViewById(R.id.ButtonSetting).setVisibility(View.GONE);
            findViewById(R.id.ButtonEnd).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this returns true the remaining resume steps are skipped for this pass and run on a
        // later resume.
        if (requestRequiredPermissions(true)) return;

        showAccountDialogIfNeeded();

        playSound(R.raw.sound_02);

        // The skip applies to one resume only.
        if (!skipResume) checkAndOpenConfirm();
        // Cleared on every resume, so the skip set in onActivityResult covers only the resume that
        // follows it.
        skipResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both dialogs are dropped on pause so that the next check builds them afresh instead of
        // restoring a stale one.
        removeDialog(1);
        removeDialog(2);
    }

    // Same order as InputIDActivity: mock location, GPS, Bluetooth, then ConfirmBT once an address is chosen.
    private void checkAndOpenConfirm() {
        if (isLocationRequested() && isMockLocationEnabled()) {
            removeDialog(2);
            showDialog(2);
        } else if (isLocationRequested() && !gpsDialogShown && !isGpsProviderEnabled()) {
            removeDialog(1);
            showDialog(1);
        } else if (!resultReceived && !isServiceAvailable()) {
            // resultReceived stays false until onActivityResult sees request code 1, so until then
            // every check asks again for Bluetooth.
            requestBluetoothEnable();
        } else {
            // This only advances once an address has been picked; before that the list simply
            // stays on screen.
            openConfirmIfReady();
        }
    }

    /**
     * Shared exit for the check chain and the Bluetooth result; finishing right away keeps this
     * screen off the back stack behind ConfirmBTActivity.
     */
    void openConfirmIfReady() {
        if (addressSelected) {
            startActivity(new Intent(this, ConfirmBTActivity.class));
            finish();
        }
    }

    /**
     * Registered mode counts as the start screen when isFlagNoAndSelAddress holds, unregistered
     * mode when hasIdWithSelAddress holds.
     */
    private boolean isStartScreen() {
        return (!isUnregisteredMode() && isFlagNoAndSelAddress())
                || (isUnregisteredMode() && hasIdWithSelAddress());
    }

    /**
     * The tap saves the address to settings before recording the slot number, then sets
     * addressSelected and runs the checks again, so an open GPS or Bluetooth step still holds back
     * the move.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        settings.sendAddr = addresses.get(position);
        saveAllSettings();
        getConnectionInfo().sentToNo = slots.get(position);
        addressSelected = true;
        checkAndOpenConfirm();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the confirm screen opens at once; on any other result the list stays, and
        // skipResume keeps the resume that follows from running the checks again.
        if (requestCode == 1) {
            resultReceived = true;
            if (resultCode == RESULT_OK) openConfirmIfReady();
            skipResume = true;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 1 and 2 keep whatever the base class returned.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case 1: // 位置情報設定ダイアログ
                dialog = createThreeButtonDialog(android.R.drawable.ic_menu_help,
                        R.string.dialog_title_gps, getText(R.string.dialog_msg_gps).toString(),
                        new SelAddressCancelListener(this),
                        R.string.btn_yes,
                        new SelAddressLocationSettingsListener(this),
                        R.string.btn_no,
                        new SelAddressRetryListener(this));
                break;
            case 2: // 偽装位置情報
                dialog = createSimpleDialog(android.R.drawable.ic_menu_info_details,
                        R.string.dialog_title_mocklocation,
                        getText(R.string.dialog_msg_mocklocation).toString(),
                        new SelAddressFinishListener(this),
                        R.string.btn_ok,
                        new SelAddressDevSettingsListener(this));
                break;
        }
        return dialog;
    }

    /**
     * 戻るボタン押下時の処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting on ACTION_UP only means one Back press is handled once, not on both its down and
        // up events.
        if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // Discontinued only when the Discontinue button was the one shown.
            if (!isStartScreen()) {
                // Off the start screen, Back has the same outcome as the Discontinue button:
                // DiscontinuedActivity opens before this screen closes.
                startActivity(new Intent(this, DiscontinuedActivity.class));
            }
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Only the buttons made visible in onCreate can reach here: Discontinue, or Settings and
        // End on the start screen.
        switch (v.getId()) {
            case R.id.ButtonDisc:
                showDiscontinuedDialog();
                break;
            case R.id.ButtonEnd:
                showAppEndDialog();
                break;
            case R.id.ButtonSetting:
                openOptionsMenu();
                break;
        }
    }
}
