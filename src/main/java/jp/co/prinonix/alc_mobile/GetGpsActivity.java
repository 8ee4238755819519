/*
 * Shows a wait screen that gets one location fix and then opens ResultSendActivity. onCreate
 * checks the GPS provider. If it is off, it shows dialog 1 and returns. Otherwise it registers a
 * fused location request, shows a cancelable progress dialog and starts a timer task that runs
 * once a second. onLocationResult writes the coordinates and a geocoded address into the shared
 * MeasurementRecord, or shows dialog 2 for a mock location. stopGps is the one teardown for the
 * updates, the dialog and the timer, and it is called from the result, the progress dialog's
 * button and onPause.
 */
package jp.co.prinonix.alc_mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

public class GetGpsActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	/**
	 * Created only on the GPS-enabled path, together with mTimer and mFusedLocationClient, so
	 * stopGps can rely on all three being set.
	 */
	private AlertDialog mProgressDialog;
	private Timer mTimer;
	private LocationCallback mLocationCallback = null;
	private FusedLocationProviderClient mFusedLocationClient;
	int mTickCount = 0;

	/**
	 * Set by the first handled result so that any later result reaching onLocationResult does not
	 * write the record or navigate a second time.
	 */
	private boolean mGpsGetFlg = false;

	final Handler mHandler = new GpsUpdateHandler(this, Looper.getMainLooper());

	static final String TAG = GetGpsActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the tag is already set while the base onCreate runs.
		logTag = TAG;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.get_gps_layout);

		// Keeps the display on while the screen waits for a fix.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		currentId = R.string.title_get_gps;

		showProgressStep(R.string.title_get_gps);

		setButtonClickListener(R.id.ButtonDisc, this);

		// GPSを使用するかを取得する
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		boolean locationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// With GPS off, nothing is registered and no progress dialog or timer exists.
		// mFusedLocationClient stays null, so stopGps does nothing here.
		if (!locationEnable) {
			// GPSがOFFにされている場合
			AppLog.logDebug(TAG, "GPS is not enabled");
			// removeDialog drops the cached managed dialog, so showDialog calls onCreateDialog
			// again and builds it fresh.
			removeDialog(1);
			showDialog(1);
			return;
		}
		// 位置情報プロバイダ取得
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		// 位置情報リクエストオブジェクト作成
		LocationRequest locationRequest = new LocationRequest();
		// 優先度の高い位置情報取得（GPS > 基地局）
		if (settings.gpsGet.equals("fine")) {
			// 高精度
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			AppLog.logDebug(TAG, "setPriority:PRIORITY_HIGH_ACCURACY");
		} else {
			// 低精度
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			AppLog.logDebug(TAG, "setPriority:PRIORITY_BALANCED_POWER_ACCURACY");
		}
		// 3秒間隔で、１０メートル移動したら更新
		locationRequest.setInterval(3000);
		locationRequest.setSmallestDisplacement(10);
		// 位置情報の更新登録
		mLocationCallback = new GpsLocationCallback(this);
		// A null looper delivers the callbacks on the calling thread's looper, here the main
		// thread.
		mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);

		mGpsGetFlg = false;

		// This activity is passed as both listeners, so a cancel goes to onCancel and the button
		// goes to onClick(DialogInterface, int).
		mProgressDialog = createProgressDialog(true, android.R.drawable.ic_menu_mylocation, R.string.dialog_title_get_gps, getText(R.string.dialog_get_gps).toString(), R.string.btn_cancel, this, this);
		mProgressDialog.show();
		// true makes the timer thread a daemon, so the task runs off the UI thread.
		mTimer = new Timer(true);
		// Starts after 1 s and then runs every 1 s. It is cancelled in stopGps.
		mTimer.schedule(new GpsTimeoutTask(this), 1000L, 1000L);
	}

	final void showGpsErrorDialog() {
		removeDialog(0);
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The base dialogs are built first, and they are returned for any id not handled below.
		Dialog resultDialog = super.onCreateDialog(id);

		switch (id) {
			// GPS異常 / GPS未使用
			case 0:
			// Ids 0 and 1 share one dialog and differ only in the title. All three listener
			// arguments are this activity.
			case 1: {
				int msgResId;
				if (id == 0) {
					msgResId = R.string.dialog_title_gps_err;
				} else {
					msgResId = R.string.dialog_title_gps_no_use;
				}
				return createThreeButtonDialog(android.R.drawable.ic_menu_close_clear_cancel,
						msgResId,
						getText(R.string.dialog_gps_err).toString(),
						this,
						R.string.btn_yes,
						this,
						R.string.btn_no,
						this);
			}

			// 偽装位置情報
			case 2:
				return createSimpleDialog(android.R.drawable.ic_menu_info_details,
						R.string.dialog_title_mocklocation,
						getText(R.string.dialog_msg_mocklocation).toString(),
						new GpsCancelListener(this),
						R.string.btn_ok,
						new DevSettingsClickListener(this));
		}

		return resultDialog;
	}

	/**
	 * GPSに接続し位置を取得した時
	 */
	public void onLocationResult(LocationResult locationResult) {
		// The most recent location in the delivered batch is used.
		Location location = locationResult.getLastLocation();
		AppLog.logDebug(TAG, new StringBuilder("onLocationResult:").append(location.toString()).toString());
		// Updates are unregistered, the dialog is dismissed and the timer is cancelled on every
		// call, even when the flag below rejects the result.
		stopGps();

		if (mGpsGetFlg) {
			AppLog.logDebug(TAG, "mGpsGetFlg true");
			return;
		}
		AppLog.logDebug(TAG, "mGpsGetFlg false");

		mGpsGetFlg = true;

		// isFromMockProvider exists only from API 18, so the version test short-circuits on older
		// devices. A mock fix leaves the record untouched but still sets the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider()) {
			// 偽装位置情報
			AppLog.logDebug(TAG, "isFromMockProvider");
			removeDialog(2);
			showDialog(2);
			return;
		}
		MeasurementRecord measurementRecord = getConnectionInfo();
		// Coordinates are stored as text, for example 35.5 becomes "35.5".
		measurementRecord.latitude = Double.toString(location.getLatitude());
		measurementRecord.longitude = Double.toString(location.getLongitude());
		AppLog.logDebug(TAG, new StringBuilder("latitude:").append(measurementRecord.latitude).append(", longitude:").append(measurementRecord.longitude).toString());
		try {
			// Asks for at most one address. On an IOException or an empty list, the address field
			// keeps its previous value and navigation still happens.
			List<Address> addresses = new Geocoder(getBaseContext(), Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				AppLog.logDebug(TAG, "addresses:" + addresses.toString());
				Address item = addresses.get(0);
				StringBuilder result = new StringBuilder();
				// For English the result is "Springfield,Illinois", with a comma only when both
				// parts are non-null and non-empty. Other locales give admin area then locality
				// with no separator, for example "IllinoisSpringfield".
				if (LocaleUtils.getLocaleCode().equals("en")) {
					if (item.getLocality() != null) {
						result.append(item.getLocality());
					}
					if (item.getLocality() != null && item.getAdminArea() != null && item.getLocality().length() > 0 && item.getAdminArea().length() > 0) {
						result.append(",");
					}
					if (item.getAdminArea() != null) {
						result.append(item.getAdminArea());
					}
				} else {
					if (item.getAdminArea() != null) {
						result.append(item.getAdminArea());
					}
					if (item.getLocality() != null) {
						result.append(item.getLocality());
					}
				}
				measurementRecord.address = result.toString();
				AppLog.logDebug(TAG, new StringBuilder("address:").append(measurementRecord.address).toString());
			}
		} catch (IOException e) {
			AppLog.logError(TAG, new StringBuilder("getFromLocation:").append(e.toString()).toString());
		}

		startActivity(new Intent(this, ResultSendActivity.class));
		finish();
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ButtonDisc:
				showDiscontinuedDialog();
				break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key release is acted on. It goes to the discontinued screen, and onPause then
		// stops the updates and the timer.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// 中止画面へ遷移
			startActivity(new Intent(this, DiscontinuedActivity.class));
			finish();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	public void onCancel(DialogInterface dialog) {
		AppLog.logDebug(TAG, "onCancel");
		// Cancelling the progress dialog leads to the discontinued screen. Any other dialog
		// cancelled through this listener only finishes the activity.
		if (dialog.equals(mProgressDialog)) {
			// 中止画面へ遷移
			startActivity(new Intent(this, DiscontinuedActivity.class));
		}
		finish();
	}

	public void onClick(DialogInterface dialog, int which) {
		AppLog.logDebug(TAG, "onClick");
		// The progress dialog's cancel button stops the search and offers dialog 0, which lets the
		// user send without a location.
		if (dialog.equals(mProgressDialog)) {
			AppLog.logDebug(TAG, "mProgressDialog");
			stopGps();
			showGpsErrorDialog();
			return;
		}
		// 位置情報を送信しない or 終了
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 位置情報を送信しない
				AppLog.logDebug(TAG, "BUTTON_POSITIVE");
				// The record receives no coordinates on this path.
				startActivity(new Intent(this, ResultSendActivity.class));
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// 終了
				AppLog.logDebug(TAG, "BUTTON_NEGATIVE");
				finish();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		requestRequiredPermissions(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Once paused, updates stay stopped. onRestart therefore shows dialog 0 instead of
		// searching again.
		removeDialog(2);
		stopGps();
	}

	@Override
	public void onRestart() {
		super.onRestart();

		showGpsErrorDialog();
	}

	public void stopGps() {
		AppLog.logDebug(TAG, "stopGps()");
		// The client is non-null only on the GPS-enabled path. Calling this again repeats the
		// removal, the dismiss and the cancel.
		if (mFusedLocationClient != null) {
			// 位置情報の更新登録を解除
			mFusedLocationClient.removeLocationUpdates(mLocationCallback);
			AppLog.logDebug(TAG, "fusedLocationClient.removeUpdates");
			mProgressDialog.dismiss();
			mTimer.cancel();
		}
	}

}
