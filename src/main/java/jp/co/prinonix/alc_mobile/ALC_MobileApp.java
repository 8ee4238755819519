package jp.co.prinonix.alc_mobile;

import android.app.Application;
import android.content.res.Configuration;

import jp.co.prinonix.alc_mobile.a1.BluetoothService;
import jp.co.prinonix.alc_mobile.menu.AppInfoActivity;
import jp.co.prinonix.alc_mobile.menu.ContactActivity;
import jp.co.prinonix.alc_mobile.menu.HistoryDetailActivity;
import jp.co.prinonix.alc_mobile.menu.HistoryListActivity;
import jp.co.prinonix.alc_mobile.menu.MenuListActivity;
import jp.co.prinonix.alc_mobile.menu.SetBluetoothListActivity;
import jp.co.prinonix.alc_mobile.menu.com.MenuListComActivity;
import jp.co.prinonix.alc_mobile.menu.com.SetComInputUrlActivity;
import jp.co.prinonix.alc_mobile.menu.com.SetComMailerTypeActivity;
import jp.co.prinonix.alc_mobile.menu.com.SetComSelAddressActivity;
import jp.co.prinonix.alc_mobile.menu.com.SetComSendDetailActivity;
import jp.co.prinonix.alc_mobile.menu.com.SetComSendFromActivity;
import jp.co.prinonix.alc_mobile.menu.com.SetComSendTypeActivity;
import jp.co.prinonix.alc_mobile.menu.measure.MenuListMeasureActivity;
import jp.co.prinonix.alc_mobile.menu.measure.SetCameraActivity;
import jp.co.prinonix.alc_mobile.menu.measure.SetCameraDeviceActivity;
import jp.co.prinonix.alc_mobile.menu.measure.SetCameraRotateActivity;
import jp.co.prinonix.alc_mobile.menu.measure.SetEncodeActivity;
import jp.co.prinonix.alc_mobile.menu.measure.SetGPSGetSettingActivity;
import jp.co.prinonix.alc_mobile.menu.measure.SetIDInputActivity;
import jp.co.prinonix.alc_mobile.menu.measure.SetSendToSpecifyActivity;
import jp.co.prinonix.alc_mobile.menu.others.MenuListOthersActivity;
import jp.co.prinonix.alc_mobile.menu.others.QrCodeDisplayActivity;
import jp.co.prinonix.alc_mobile.menu.others.QrCodeReadActivity;
import jp.co.prinonix.alc_mobile.menu.others.QrCodeSelectActivity;
import jp.co.prinonix.alc_mobile.menu.others.SetBackupActivity;
import jp.co.prinonix.alc_mobile.menu.others.SetBluetoothSecurityActivity;
import jp.co.prinonix.alc_mobile.menu.others.SetMobileTypeActivity;
import jp.co.prinonix.alc_mobile.menu.others.SetPasswordActivity;
import jp.co.prinonix.alc_mobile.model.AppSettings;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

/**
 * Keeps app-wide state in public fields that start as null: the Bluetooth service, the device
 * settings and the launch parameters. It also maps each screen-title string resource ID to the
 * Activity class for that screen. The lifecycle overrides only call through to Application.
 * getActivityClass is a single switch. Most titles pick one class, but the two Bluetooth-confirm
 * titles share ConfirmBTActivity and the two Bluetooth-list titles share SetBluetoothListActivity.
 * The snap-photo title picks its class from the camera mode in deviceSettings.
 */
public class ALC_MobileApp extends Application {

	// 設定値
	public BluetoothService bluetoothClient 	= null;
	public AppSettings deviceSettings = null;
	public MeasurementRecord launchParams = null;

	/**
	 * Only delegates to the superclass, as do onLowMemory, onTerminate and onCreate; none of them
	 * adds behavior.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onTerminate()
	{
		// 通常は呼ばれない
		super.onTerminate();
	}

	@Override
  public void onCreate()
	{
		super.onCreate();
	}

	/**
   * アクティビティクラスを取得する
   * @param titleNameId 画面タイトルの文字列リソースID
   * @return 対応するアクティビティクラス(該当なしはInputIDActivity)
   */
  public Class getActivityClass( int titleNameId )
	{
		// Default for any ID that matches no case, because the switch has no default branch. For
		// example, an ID of a string that is not a screen title returns InputIDActivity, the same
		// class that title_input_id selects explicitly.
		Class ret = InputIDActivity.class;

		// The labels are R.string fields, so they must be compile-time constants and all distinct.
		// Two titles that resolved to the same ID would not compile as duplicate case labels.
		switch( titleNameId )
		{
			case R.string.title_menu:
	      ret = MenuListActivity.class;
	      break;

	    case R.string.title_input_id:
	      ret = InputIDActivity.class;
	      break;

	    //---- 送信先選択
	    case R.string.title_sel_address:
	      ret = SelAddressActivity.class;
	      break;

	    //---- 計測設定
	    case R.string.title_set_gpsget_setting:
	      ret = SetGPSGetSettingActivity.class;
	      break;

	    case R.string.title_menu_list_measure:
	      ret = MenuListMeasureActivity.class;
	      break;

	    case R.string.title_set_id_input:
	      ret = SetIDInputActivity.class;
	      break;

	    case R.string.title_set_camera_device:
	    	ret = SetCameraDeviceActivity.class;
	      break;

	    case R.string.title_set_encode:
	      ret = SetEncodeActivity.class;
	      break;

	    case R.string.title_set_com_specify:
	      ret = SetSendToSpecifyActivity.class;
	      break;

	    //---- 通信設定
	    case R.string.title_menu_list_com:
	      ret = MenuListComActivity.class;
	      break;

	    case R.string.title_set_com_input_url:
	      ret = SetComInputUrlActivity.class;
	      break;

	    case R.string.title_set_com_sel_address:
	      ret = SetComSelAddressActivity.class;
	      break;

	    case R.string.title_set_com_send_type:
	      ret = SetComSendTypeActivity.class;
	      break;

	    case R.string.title_set_com_mailer_type:
	      ret = SetComMailerTypeActivity.class;
	      break;

	    case R.string.title_set_com_send_from:
	      ret = SetComSendFromActivity.class;
	      break;

	    case R.string.title_set_com_send_detail:
	      ret = SetComSendDetailActivity.class;
	      break;

	    //---- その他
	    case R.string.title_menu_list_others:
	      ret = MenuListOthersActivity.class;
	      break;

	    case R.string.title_set_mobile_type:
	      ret = SetMobileTypeActivity.class;
	      break;

	    case R.string.title_set_backup:
	      ret = SetBackupActivity.class;
	      break;

	    case R.string.title_app_info:
	      ret = AppInfoActivity.class;
	      break;

	    case R.string.title_contact:
	      ret = ContactActivity.class;
	      break;

	    case R.string.title_set_password:
	      ret = SetPasswordActivity.class;
	      break;

	    case R.string.title_qr_code_display:
	      ret = QrCodeDisplayActivity.class;
	      break;

	    case R.string.title_qr_code_select:
	      ret = QrCodeSelectActivity.class;
	      break;

	    case R.string.title_qr_code_read:
	      ret = QrCodeReadActivity.class;
	      break;

	    case R.string.title_get_gps:
	      ret = GetGpsActivity.class;
	      break;

	    //---- 計測
	    case R.string.title_confirm_bt:
	    // Falls through: both the standard and the mobile-2 Bluetooth-confirm titles open the same
	    // ConfirmBTActivity.
	    case R.string.title_confirm_bt_mobile2:
	      ret = ConfirmBTActivity.class;
	      break;

	    case R.string.title_confirm_device1:
	      ret = ConfirmDevice1Activity.class;
	      break;

	    case R.string.title_confirm_device2:
	      ret = ConfirmDevice2Activity.class;
	      break;

	    case R.string.title_set_incam_rotate:
	      ret = SetCameraRotateActivity.class;
	      break;

	    case R.string.title_set_camera:
	      ret = SetCameraActivity.class;
	      break;

	    // This needs deviceSettings and its camMode to be non-null, or it throws
	    // NullPointerException. Only the exact string camera_mode_2 selects the Camera2 screen;
	    // any other value gives SnapPhotoActivity.
	    case R.string.title_snap_photo:
	      //カメラ制御方法の設定値を参照
	      if ( deviceSettings.camMode.equals( "camera_mode_2" ) )
	        ret = SnapPhotoCamera2Activity.class;
	      else
	        ret = SnapPhotoActivity.class;
	      // The if and else each guard a single assignment without braces, so this break runs in
	      // both cases.
	      break;

	    case R.string.title_result_send:
	      ret = ResultSendActivity.class;
	      break;

	    //---- 履歴
	    case R.string.title_history_list:
	      ret = HistoryListActivity.class;
	      break;

	    case R.string.title_history_detail:
	      ret = HistoryDetailActivity.class;
	      break;

	    //---- 結果受信
	    case R.string.title_result_recv:
	      ret = ResultRecvActivity.class;
	      break;

	    //---- 接続設定
	    case R.string.title_set_bluetooth_list:
	    // Falls through, so both Bluetooth-list titles open SetBluetoothListActivity.
	    case R.string.title_set_bluetooth_list2:
	      ret = SetBluetoothListActivity.class;
	      break;

	    case R.string.title_set_bluetooth_security:
	      ret = SetBluetoothSecurityActivity.class;
	      break;

	    //---- その他
	    case R.string.title_discontinued:
	      ret = DiscontinuedActivity.class;
	      break;

	    case R.string.title_err_command:
	      ret = ErrCommandActivity.class;
	      break;

	    case R.string.title_recv_err:
	      ret = RecvErrActivity.class;
	      break;

	    case R.string.title_com_err:
	      ret = ComErrActivity.class;
	      break;
		}

		// Every path assigns a class literal, so the result is never null; only the snap-photo
		// case can throw instead of returning.
		return ret;
	}


}
