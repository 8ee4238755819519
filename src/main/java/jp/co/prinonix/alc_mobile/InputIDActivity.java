/*
 * Reads an ID and sends the user on to address selection or Bluetooth confirmation. The Start
 * button checks four things in turn: no other app's pending data, an ID that is not empty, no
 * leading zeros, and a departure address that has been set. It then stores the ID in the shared
 * MeasurementRecord. Leaving the screen then depends on checks for mock location, GPS being off
 * and the Bluetooth service. onResume runs the same checks each time the screen returns. The
 * navigation methods do nothing until mInputDone is set, so before an ID is entered a resume only
 * shows dialogs or requests Bluetooth. mSkipResume lets onActivityResult stop the next resume from
 * checking again.
 */
package jp.co.prinonix.alc_mobile;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prinonix.alc_mobile.message.DeviceModel;
import jp.co.prinonix.alc_mobile.message.SettingsStore;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

public class InputIDActivity extends BaseActivity implements View.OnClickListener {
	private EditText mIDEditText = null;

	// GPS未使用のまま続行することが確認済みか
	boolean confirmed = false;

	// 要求コード1の結果を受け取ったか
	private boolean mResultReceived = false;

	// ID入力済か
	private boolean mInputDone = false;

	// onActivityResult直後のResume処理を飛ばす場合にtrue
	private boolean mSkipResume = false;

	private final static String TAG = InputIDActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The app type is compared with this constant to choose which warning text to show.
		DeviceModel appType = DeviceModel.ALC_Mobile;
		logTag = TAG;

		super.onCreate(savedInstanceState);

		// When the activity is relaunched from history, the record is cleared and the start screen
		// opens. No layout is set.
		if (this.isLaunchedFromHistory()) {
			this.getConnectionInfo().clear();
			this.openStartScreen(false);
			return;
		}

		setContentView(R.layout.input_id_layout);

		currentId = R.string.title_input_id;

		// ボタンクリックリスナ登録
		setButtonClickListener(R.id.ButtonStart, this);
		setButtonClickListener(R.id.ButtonEnd, this);
		setButtonClickListener(R.id.ButtonSetting, this);

		// IDの入力
		mIDEditText = (EditText) findViewById(R.id.EditTextID);

		TextView textViewMessage = (TextView) findViewById(R.id.TextViewMessage);
		TextView textViewWarning = (TextView) findViewById(R.id.TextViewWarning);

		// The same text choice is repeated in onConfigurationChanged, so the two must be changed
		// together.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 縦モード
			textViewMessage.setText(R.string.msg_input_id); // メッセージ
			textViewWarning.setText((this.getAppType() == appType ? R.string.msg_switch_wrn : R.string.msg_switch_wrn2));
		} else {
			// 横モード
			textViewMessage.setText(R.string.msg_input_id_land);
			textViewWarning.setText((this.getAppType() == appType ? R.string.msg_switch_wrn_land : R.string.msg_switch_wrn2_land));
		}

		confirmed = false;
		mResultReceived = false;
		mInputDone = false;
		mSkipResume = false;

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A true result ends onResume before the sound and the routing.
		if (this.requestRequiredPermissions(true)) {
			return;
		}

		showAccountDialogIfNeeded();

		this.playSound(R.raw.sound_01);

		// The order of the checks matters: mock location comes first, then GPS off and not
		// confirmed, then Bluetooth, and the screen moves on only when all of them pass.
		if (!mSkipResume) {
			if ((this.isLocationRequested() == true) && this.isMockLocationEnabled()) {
				// 偽装位置情報
				removeDialog(2);
				showDialog(2);
			} else if ((this.isLocationRequested() == true) && (this.confirmed == false) && (this.isGpsProviderEnabled()) == false) {
				// GPS異常
				removeDialog(1);
				showDialog(1);
			} else if ((mResultReceived == false) && !this.isServiceAvailable()) {
				this.requestBluetoothEnable();
			} else {
				// 住所入力
				if (this.isSelAddressMode()) {
					goToSelAddress();
				} else {
					// BT接続・アルコール検出
					goToConfirmBT();
				}
			}
		}
		// Cleared after each resume, so only the resume right after onActivityResult is skipped.
		mSkipResume = false;
	}

	final void goToConfirmBT() {
		// Without an entered ID this does nothing, and the screen stays open.
		if (mInputDone) {
			startActivity(new Intent(this, ConfirmBTActivity.class));
			finish();
		}
	}

	final void goToSelAddress() {
		if (mInputDone) {
			startActivity(new Intent(this, SelAddressActivity.class));
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		//  基底クラスの各種ダイアログを生成
		Dialog tDialog = super.onCreateDialog(id);

		switch (id) {
			// 入力エラー
			case 0:
				return createSimpleDialog(android.R.drawable.ic_menu_close_clear_cancel,
						R.string.dialog_title_input_err,
						getText(R.string.dialog_msg_input_err).toString(),
						null,
						R.string.btn_ok,
						null);

			// GPS未使用の確認
			case 1:
				return createThreeButtonDialog(android.R.drawable.ic_menu_help,
						R.string.dialog_title_gps,
						getText(R.string.dialog_msg_gps).toString(),
						new InputIdCancelListener(this),
						R.string.btn_yes,
						new LocationSettingsClickListener(this),
						R.string.btn_no,
						new InputIdRetryClickListener(this));

			// 出発地エラー
			case 3:
				return createSimpleDialog(android.R.drawable.ic_menu_close_clear_cancel,
						R.string.dialog_title_from_err,
						getText(R.string.dialog_msg_from_err).toString(),
						null, R.string.btn_ok, null);
			// 先頭が0のID
			case 4:
				return createSimpleDialog(android.R.drawable.ic_menu_close_clear_cancel,
						R.string.dialog_title_input_err,
						getText(R.string.dialog_msg_input_zero_start).toString(),
						null, R.string.btn_ok, null);
			// 偽装位置情報
			case 2:
				return createSimpleDialog(android.R.drawable.ic_menu_info_details,
						R.string.dialog_title_mocklocation,
						getText(R.string.dialog_msg_mocklocation).toString(),
						new InputIdFinishListener(this),
						R.string.btn_ok,
						new InputIdDevSettingsListener(this));

			// 他アプリでの測定
			case 5:
				return createSimpleDialog(android.R.drawable.ic_menu_close_clear_cancel,
						R.string.dialog_title_from_err,
						getText(R.string.dialog_measurement_from_other_app).toString(),
						null, R.string.btn_ok, null);

			default:
				break;
		}

		return tDialog;
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ButtonStart:
				// Blocked only outside unregistered mode, while the settings report that data from
				// another app remains.
				if (settings.isAppLinkLimited() && !isUnregisteredMode()) {
					// 他アプリのデータが残っている
					removeDialog(5);
					showDialog(5);
					return;
				}

				if (mIDEditText.getText().length() == 0) {
					// 入力エラーダイアログ表示
					removeDialog(0);
					showDialog(0);
					return;
				}

				// 最初の文字が0の場合はエラー
				Pattern pattern = Pattern.compile("^0+[1-9]|^0{2,}");
				/*
				^0+[1-9]	 - 先頭に0が続き、その後に1～9が来る場合.
				|		 - 次の条件
				^0{2,}	 - 先頭に0が2回以上続く場合.
				*/
				Matcher matcher = pattern.matcher(mIDEditText.getText());
				// "0123" matches the first branch and "000" matches the second. A lone "0" or "10"
				// matches neither and passes.
				if (matcher.find()) {
					// ダイアログ表示
					removeDialog(4);
					showDialog(4);
					return;
				}

				// Blocked while the resolved departure address still equals the
				// R.string.input_addr text.
				if (SettingsStore.resolveFromAddress(this, settings).equals(getString(R.string.input_addr)) == true) {
					// 出発地エラー
					removeDialog(3);
					showDialog(3);
					return;
				}

				MeasurementRecord measurementRecord = getConnectionInfo();

				// In unregistered mode the existing record is kept and only id is overwritten.
				if (!isUnregisteredMode()) {
					// Outside unregistered mode, the previous measurement values are discarded
					// before the new ID is written.
					measurementRecord.clear();
				}

				// IDを読み込む
				measurementRecord.id = mIDEditText.getText().toString();

				// Set before routing so that goToSelAddress and goToConfirmBT will act.
				mInputDone = true;

				// Same checks as onResume except mock location, which is only checked on resume.
				if ((this.isLocationRequested() == true) && (confirmed == false) && (this.isGpsProviderEnabled() == false)) {
					removeDialog(1);
					showDialog(1);
				} else {
					if ((mResultReceived == false) && !this.isServiceAvailable()) {
						this.requestBluetoothEnable();
					} else {
						if (this.isSelAddressMode()) {
							goToSelAddress();
						} else {
							// BT接続・アルコール検出
							goToConfirmBT();
						}
					}
				}
				break;

			case R.id.ButtonEnd:
				showAppEndDialog();
				break;

			case R.id.ButtonSetting:
				this.openOptionsMenu();
				break;
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// All managed dialogs are discarded so that they are rebuilt the next time they are shown.
		removeDialog(0);
		removeDialog(4);
		removeDialog(1);
		removeDialog(2);
		removeDialog(3);
		removeDialog(5);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// onActivityResult runs before onResume. On RESULT_OK it navigates, or does nothing if no
		// ID has been entered yet. On other results the screen stays.
		if (requestCode == 1) {
			mResultReceived = true;
			if (resultCode == RESULT_OK) {
				if (this.isSelAddressMode()) {
					goToSelAddress();
				} else {
					// BT接続・アルコール検出
					goToConfirmBT();
				}
			}
			// resultCode が RESULT_CANCELED の場合に再度確認が流れないように、onResumeはリターンする。
			mSkipResume = true;
		}
	}

	/**
	 * Updates the text for the new orientation on the existing views, using the same choices as
	 * onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DeviceModel appType = DeviceModel.ALC_Mobile;
		super.onConfigurationChanged(newConfig);

		TextView textViewMessage = (TextView) findViewById(R.id.TextViewMessage);
		TextView textViewWarning = (TextView) findViewById(R.id.TextViewWarning);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 縦モード
			textViewMessage.setText(R.string.msg_input_id); // メッセージ
			textViewWarning.setText((this.getAppType() == appType ? R.string.msg_switch_wrn : R.string.msg_switch_wrn2));
		} else {
			// 横モード
			textViewMessage.setText(R.string.msg_input_id_land);
			textViewWarning.setText((this.getAppType() == appType ? R.string.msg_switch_wrn_land : R.string.msg_switch_wrn2_land));
		}
	}
}
