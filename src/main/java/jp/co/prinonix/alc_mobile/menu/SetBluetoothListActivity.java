/*
 * Lists Bluetooth devices, runs discovery and either pairs with or connects to the chosen device.
 * onCreate fixes one of two modes from nextId. In title_set_bluetooth_list a tap opens a pairing
 * confirmation. In title_set_bluetooth_list2 discovery starts at once, a tap connects directly,
 * and leaving starts the previous activity. The list starts from paired devices and grows as
 * BluetoothScanReceiver adds discovered ones, while the dialog listeners in this package use the
 * package-private members. When the service is unavailable, requestBluetoothEnable is called and
 * pendingAction records what onActivityResult should resume.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import jp.co.prinonix.alc_mobile.BluetoothActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.a1.BluetoothDevices;
import jp.co.prinonix.alc_mobile.a1.BluetoothDiscovery;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.model.Attribute;

public class SetBluetoothListActivity extends BluetoothActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnCancelListener {

	
    /**
     * Created in onCreate. Every path that connects, pairs, rescans or leaves stops discovery
     * through it first.
     */
    BluetoothDiscovery scanner                    = null;
    private ListView addressListView              = null;
    /**
     * Replaced by each loadDeviceList call. The scan receiver appends to whichever instance is
     * current.
     */
    BluetoothDeviceAdapter  deviceAdapter         = null;
    List deviceList                               = null;
    /**
     * Kept so that pendingAction 3 can still open the pairing dialog after the enable request
     * returns.
     */
    private Attribute selectedDevice              = null;
    private AlertDialog connectingDialog          = null;
    AlertDialog progressDialog                    = null;
    /**
     * Set when onCreate starts an immediate scan, so the onResume that follows does not rebuild
     * the list through loadDeviceList.
     */
    private boolean skipNextResume                = false;
    /**
     * Registered in onStart and unregistered in onStop, so found devices are handled only while
     * the activity is started.
     */
    private BroadcastReceiver deviceReceiver      = new BluetoothScanReceiver(this);
    /**
     * 1 reloads the list, 2 opens the search-prepare dialog, 3 opens the pairing dialog for
     * selectedDevice.
     */
    private int pendingAction = 0;                                // サービス有効化後に実行する処理を識別するための値
    static final String TAG = SetBluetoothListActivity.class.getSimpleName();

 // 接続中ダイアログを閉じ、エラーダイアログを開いてコネクションを切断する
    @Override
	public void onConnectError() {
        
        // 接続中ダイアログを閉じる
        if (connectingDialog != null && connectingDialog.isShowing()) {
        	connectingDialog.cancel();
        }
        
        AppLog.logDebug(TAG, "openAlertDialogConnectErr()");
        // The error dialog is shown before all connections are dropped.
        createSimpleDialog(
        	android.R.drawable.ic_menu_close_clear_cancel, 
        	R.string.dialog_title_connect_err,
        	getText(R.string.dialog_connect_err).toString(),
		    null,
		    R.string.btn_ok,
		    null
        ).show();
        
        // 全てのコネクションを破棄
        disconnectBluetooth();
    }
    // デバイス一覧を読み込み表示する
    private void loadDeviceList(ListView listview) {

        AppLog.logDebug(TAG, "setListData()");
        // ペアリング済みデバイスリストを取得
        deviceList = readBluetoothList();
        // A new adapter over a fresh paired-device list replaces any earlier one, so rows added by
        // discovery are discarded.
        deviceAdapter = new BluetoothDeviceAdapter(this, this, 0, deviceList);
        listview.setAdapter(deviceAdapter);
        listview.setDivider(getResources().getDrawable(R.drawable.img_line));

    }

    //接続完了時の処理
    @Override
	public void onConnected() {

        // 処理中ダイアログを閉じる
        if (connectingDialog != null && connectingDialog.isShowing()) {
        	connectingDialog.cancel();
        }
        
        // 全てのコネクションを破棄
        disconnectBluetooth();

        // In list2 mode the previous activity is started explicitly before this one finishes;
        // onConnected, the back key and the Back button all do the same.
        if (currentId == R.string.title_set_bluetooth_list2) {
            startActivity(new Intent(this, getPrevActivityClass()));
        }
        this.finish();
    }

    // 戻るキーを押した際の処理
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-up stops discovery and disconnects before leaving, and returning true keeps the
        // default back handling from also running.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
        	scanner.cancelDiscovery();
        	disconnectBluetooth();

            if (currentId == R.string.title_set_bluetooth_list2) {

                // 画面遷移
                startActivity(new Intent(this, getPrevActivityClass()));
            }

            this.finish();
            return true;
        }

        // touch, menu などの他のキーイベントは通常処理
        return super.dispatchKeyEvent(event);
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        AppLog.logDebug(TAG, "onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetoothアクティベート確認ダイアログの結果を取得
        if(requestCode == 1 && resultCode == RESULT_OK) {
        	if(pendingAction == 1) {
        		// 接続デバイス一覧再読み込み
                loadDeviceList(addressListView);
        	}
        	else if(pendingAction == 2) {
        		// 再検索
        		openSearchPrepareDialog();
        	}
        	else if(pendingAction == 3) {
        		// ペアリングダイアログ表示
                openPairingDialog(selectedDevice.name, selectedDevice.value);
        	}
        }

    }

    // ダイアログが閉じられた際の処理
    @Override
	public void onCancel(DialogInterface dialog) {
        // Matching is by dialog identity: the search dialog stops discovery and the connecting
        // dialog drops connections.
        if (dialog.equals(progressDialog)) {                  // 検索中ダイアログのキャンセルボタン
        	scanner.cancelDiscovery();
        } else if (dialog.equals(connectingDialog)) {           // 接続中ダイアログのキャンセルボタン
        	disconnectBluetooth();
        }
    }

    // 再検索、戻るボタンを押した際の処理
    @Override
	public void onClick(View v) {

        switch(v.getId()) {
            case R.id.ButtonReSearch:               // 再検索ボタン

                if(!isServiceAvailable()) {
                	// サービスが有効でない場合、有効化を促す確認ダイアログを表示
                	requestBluetoothEnable();
                	// Set after the enable request is made; the result arrives later in
                	// onActivityResult, which reads this value.
                	pendingAction = 2;
                	return;
                }
            	
                openSearchPrepareDialog();
                break;

            case R.id.ButtonBack:                   // 戻るボタン
            	scanner.cancelDiscovery();
            	disconnectBluetooth();

                // 画面遷移
                if (currentId == R.string.title_set_bluetooth_list2) {
                    startActivity(new Intent(this, getPrevActivityClass()));
                }

                this.finish();
                break;
        }

        return;
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
        // ログイベントのタグ設定
        logTag = TAG;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_bluetooth_list_layout);

        // The mode depends on nextId as set before this point, and it decides every later list2
        // branch.
        if (nextId == R.string.title_set_bluetooth_list2) {
            currentId = R.string.title_set_bluetooth_list2;
        } else {
            currentId = R.string.title_set_bluetooth_list;
        }

        scanner = new BluetoothDiscovery();
        
        // 各ボタン押下時のリスナー設定
        setButtonClickListener(R.id.ButtonReSearch, this);
        setButtonClickListener(R.id.ButtonBack, this);
        addressListView = (ListView) findViewById(R.id.ListViewAddr);

     	// サービスの状態を確認する
    	if(!isServiceAvailable()) {
        	// サービスが有効でない場合、有効化を促す確認ダイアログを表示
        	requestBluetoothEnable();
        	// The list is not loaded here. If enabling succeeds, onActivityResult loads it through
        	// pending action 1.
        	pendingAction = 1;
    	}

        // listのクリックリスナー設定
        addressListView.setOnItemClickListener(this);


        // すぐに再検索する場合
        if (currentId == R.string.title_set_bluetooth_list2 && isServiceAvailable()) {

            // デバイス一覧を一旦読み込み
            loadDeviceList(addressListView);
            // Without this flag, the onResume that follows onCreate would replace the adapter that
            // this scan is filling.
            skipNextResume = true;

            // 再検索を実行
            deviceAdapter.clear();
            deviceList = readBluetoothList();
            for (int i = 0; i < deviceList.size(); i++) {
            	deviceAdapter.add(deviceList.get(i));
            }
            scanner.cancelDiscovery();
            scanner.startDiscovery();
            openSearchProgressDialog();
        }
    }

    // リストアイテムのクリック時の処理
    @Override
	public void onItemClick(AdapterView adapterview, View view, int position,
                            long id) {
    	
        ListView lv = (ListView) adapterview;
        // Stored before the service check, because pending action 3 uses it after the enable
        // result.
        selectedDevice = (Attribute) lv.getItemAtPosition(position);

        // Bluetoothの検索を停止
        scanner.cancelDiscovery();

     	// サービスの状態を確認する
    	if(!isServiceAvailable()) {
        	// サービスが有効でない場合、有効化を促す確認ダイアログを表示
        	requestBluetoothEnable();
        	pendingAction = 3;
    	}
        else if (currentId == R.string.title_set_bluetooth_list) {
            openPairingDialog(selectedDevice.name, selectedDevice.value);
        } else {
            // Bluetooth接続開始し、接続処理中ダイアログを表示する
            connectClient(selectedDevice.value);
            openConnectingDialog();
        }
    }

    @Override
	public void onResume() {
    	
        super.onResume();

        // Only the first resume after an immediate scan is skipped; the flag is then cleared, so
        // later resumes reload normally.
        if (currentId == R.string.title_set_bluetooth_list2 && skipNextResume) {
            // onResumeを一度だけ無視する
            skipNextResume = false;
        } else {

            addressListView = (ListView) findViewById(R.id.ListViewAddr);
            
            // サービスの状態を確認する
        	if(isServiceAvailable()) {
                // 接続処理中ダイアログ表示中は再度ペアリングリスト読み取らないようにする
                if(connectingDialog!=null&&connectingDialog.isShowing()) {
                	AppLog.logDebug(TAG, "alertDialogConnecting.isShowing()");
                	return;
                }
                loadDeviceList(addressListView);
        	}
        }
    }
    public void onStart()
    {
        super.onStart();
        // The same two actions that BluetoothScanReceiver checks for.
        IntentFilter i = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        i.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(deviceReceiver, i);
    }
    
    public void onStop()
    {
        super.onStop();
        // Cancelling a still-showing connecting dialog runs onCancel, which disconnects; the
        // unconditional disconnectBluetooth below covers the other cases.
        if(connectingDialog != null && connectingDialog.isShowing())
        	connectingDialog.cancel();
        unregisterReceiver(deviceReceiver);
        disconnectBluetooth();
    }
  // Bluetoothコネクション接続中ダイアログの表示処理
    public void openConnectingDialog() {
        
        AppLog.logDebug(TAG, "openAlertDialogConnecting()");
        // Passing this as the cancel handler routes a cancel through onCancel. The cancel button's
        // DismissClickListener disconnects as well, so both ways of leaving the dialog drop the
        // connection.
        connectingDialog = createThreeButtonDialog(
        	android.R.drawable.ic_menu_add,
    	    R.string.dialog_title_connecting,
    	    getText(R.string.dialog_connecting).toString(),
    	    this,  // this(onCancel)
    	    0,
    	    null,
    	    R.string.btn_cancel,
    	    new DismissClickListener(this)
        );
        connectingDialog.show();
    }

    // Bluetoothペアリング確認ダイアログ表示処理
    public void openPairingDialog(String deviceName, String macAddr) {
        
        AppLog.logDebug(TAG, "openAlertDialogPairing()");
        // Bluetoothコネクションを切断
        disconnectBluetooth();
        AlertDialog pairingDialog = createThreeButtonDialog(
        	android.R.drawable.ic_menu_add,
    	    R.string.dialog_title_pairing,
    	    deviceName + "\n「" + macAddr + "」" + getText(R.string.dialog_pairing),
    	    null,
    	    R.string.btn_yes,
    	    new PairClickListener(this, macAddr),
    	    R.string.btn_no,
    	    new NoOpClickListener(this)
        );
        pairingDialog.show();
    }

    //Bluetooth再検索確認ダイアログ表示処理
    public void openSearchPrepareDialog() {
        
        AppLog.logDebug(TAG, "openAlertDialogPrepare()");
        createSimpleDialog(
    	    android.R.drawable.ic_menu_search,
    	    R.string.dialog_title_search_prepare,
    	    getText(R.string.dialog_search_prepare).toString(),
    	    null,
    	    R.string.btn_ok,
    	    new RescanClickListener(this)
    	).show();
    }

    // Bluetoothデバイス検索中ダイアログの表示処理
    public void openSearchProgressDialog() {
    	
        AppLog.logDebug(TAG, "openProgressDialog()");
        // The message uses the same form the scan receiver rewrites. With two paired rows it
        // starts as the search text, a newline, 2 and hit_cnt.
        progressDialog = createProgressDialog(
	        true,
	        android.R.drawable.ic_search_category_default,
	        R.string.dialog_title_search_bluetooth,
	        getText(R.string.dialog_search_bluetooth) + "\n" + deviceAdapter.getCount() + getString(R.string.hit_cnt),
	        R.string.btn_cancel,
	        new CancelScanClickListener(this),
	        this
        );
        progressDialog.show();
    }

    //ペアリング済みのBluetoothデバイス一覧を読み込み、デバイス一覧のリストを作成する
    public List readBluetoothList() {
        
        AppLog.logDebug(TAG, "readBluetoothList()");
        // ペアリング済みデバイスのデータを取得
        BluetoothDevices bluetoothDevices = new BluetoothDevices();
        // Each call builds a new BluetoothDevices and returns a new list, so callers never share
        // the previous list.
        return bluetoothDevices.getPairedDeviceList();
    }

}
