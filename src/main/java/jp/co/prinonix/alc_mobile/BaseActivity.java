/*
 * Base activity for the app's screens: onCreate takes the shared settings from the application
 * object and reads the previous and next screen ids from the launching intent. Subclasses then
 * call its helpers for navigation, dialogs, runtime permissions, sound playback and settings
 * queries. goToScreen moves forward by starting the activity mapped to a title id and finishing
 * the current one. A permission check leads to a system request whose result comes back through
 * onRequestPermissionsResult, which may show managed dialogs 1000 or 1001 built in onCreateDialog.
 * One MediaPlayer at a time is held with its sound id and released on pause and stop.
 */
package jp.co.prinonix.alc_mobile;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import jp.co.prinonix.alc_mobile.a1.BluetoothDevices;
import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.message.DeviceModel;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.message.SettingsStore;
import jp.co.prinonix.alc_mobile.model.AppSettings;
import jp.co.prinonix.alc_mobile.model.IdStatus;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

public class BaseActivity extends Activity {
    /**
     * After onCreate this is the same object as app.deviceSettings, so edits made through it are
     * what saveAllSettings and SettingsStore.saveSetting write out.
     */
    public AppSettings settings;
    private static final String LOG_TAG = BaseActivity.class.getSimpleName();
    /**
     * Screen ids are title string resource ids, resolved to activities by app.getActivityClass.
     */
    public int currentId = 0; //自身のID
    /**
     * Filled from the PREV_ID extra in onCreate and set to title_input_id when the extra is
     * absent; getPrevActivityClass resolves it to an activity.
     */
    public int prevId = 0; //戻るID
    /**
     * Filled from the NEXT_ID extra in onCreate and set to 0 when the extra is absent.
     */
    public int nextId = 0; //進むID
    /**
     * Assigned in onCreate before loadSettings, which reads and writes app.deviceSettings through
     * it, so it is null until then.
     */
    public ALC_MobileApp app;
    /**
     * Replaced each time the settings menu item opens the password dialog; the dialog's listener
     * receives this activity.
     */
    public EditText passwordInput;
    /**
     * The only player this activity keeps: playSound releases any earlier one first, and stopSound
     * releases it and sets this back to null.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Resource id, after LocaleUtils.convertResId, that the current player was created from; 0
     * when nothing is held.
     */
    public int soundId = 0;
    public String logTag = null;
    /**
     * Set when a permission result contains a denial. The next requestRequiredPermissions call
     * clears it and returns true without checking, so the dialog shown for that result is not
     * followed at once by a fresh system request.
     */
    protected boolean pendingPermissionResult = false;
    /**
     * Cleared when the account chooser (request code 10) returns RESULT_CANCELED; from then on
     * this activity instance no longer shows dialog 1002.
     */
    private boolean accountCheckEnabled = true;


    // 権限状態の確認
    //  - @return true:未許可、false:許可
    protected boolean isPermissionDenied(String permission) {
        // The check runs against this process's own pid and uid, so it reports this app's grant
        // state.
        final int pid = android.os.Process.myPid();
        final int uid = android.os.Process.myUid();
        String packageName = this.getPackageName();

        int permissionResult = this.checkPermission(permission, pid, uid);
        // 0:許可、-1:権限拒否、-2:AppOps拒否
        int status = PackageManager.PERMISSION_DENIED;
        // Only a granted runtime result goes on to the app-op check; a denied result leaves status
        // at PERMISSION_DENIED.
        if (permissionResult != PackageManager.PERMISSION_DENIED) {
            String op = null;
            // permissionToOp exists only from M, so on older releases op stays null and a granted
            // runtime result is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                op = AppOpsManager.permissionToOp(permission);
            }
            // A permission with no matching app op is decided by checkPermission alone.
            if (op == null) {
                status = 0;
            } else {
                boolean hasPackage = true;
                // When the package name is unavailable, the first package registered for the uid
                // is used; with none, status stays denied.
                if (packageName == null) {
                    String[] packageNames = getPackageManager().getPackagesForUid(uid);
                    if (packageNames == null || packageNames.length <= 0) {
                        hasPackage = false;
                    } else {
                        packageName = packageNames[0];
                    }
                }
                if (hasPackage) {
                    // noteProxyOpNoThrow returns the op mode without throwing; any mode other than
                    // MODE_ALLOWED becomes -2. For example, CAMERA granted at runtime but with its
                    // op set to ignored gives -2 and a denied result.
                    int mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            ? getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName)
                            : AppOpsManager.MODE_IGNORED;
                    if (mode != AppOpsManager.MODE_ALLOWED) {
                        status = -2;
                    } else {
                        status = 0;
                    }
                }
            }
        }

        // Both -1 and -2 count as denied, so true means the permission cannot be used now.
        boolean result = (status != 0);

        AppLog.logDebug(LOG_TAG, permission + "= " + ((!result) ? "GRANTED" : "【DENIED】"));

        return result;
    }

    public void openStartScreen(boolean clearTask) {
        // Picks the first screen of the measurement flow from the ID status in the launch record
        // and from the ID-input and address-mode settings.
        AppLog.logDebug(LOG_TAG, "transStartScreenFromOtherApp");
        Intent intent;
        // In unregistered mode, a launch record with a non-empty ID and HAS_ID status skips ID
        // input and goes to address selection or to Bluetooth confirmation, depending on the
        // address mode; otherwise it goes to ID input.
        if (isUnregisteredMode()) {
            if (!TextUtils.isEmpty(getConnectionInfo().id) && isIdRegistered()) {
                if (isSelAddressMode())
                    intent = new Intent(BaseActivity.this, SelAddressActivity.class);
                else
                    intent = new Intent(BaseActivity.this, ConfirmBTActivity.class);
            } else {
                intent = new Intent(BaseActivity.this, InputIDActivity.class);
            }

            // New task plus clear task removes every activity of the existing task, so back cannot
            // return to older screens.
            if (clearTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            startActivity(intent);
            // Finishing takes this activity out of the back stack, so back from the start screen
            // does not come here.
            finish();
        } else {
            // In registered mode the route depends only on the settings: ID input off with address
            // selection goes to SelAddressActivity, and ID input off without it goes to
            // ConfirmBTActivity. The clear-task flags are not applied on this path.
            AppLog.logDebug(LOG_TAG, "transStartScreen()");

            // With ID input set to "y", both address modes start at ID input.
            if ((isIdInputEnabled()) && (isSelAddressMode()))
                startActivity(new Intent(BaseActivity.this, InputIDActivity.class));
            else if ((isIdInputEnabled()) && (!isSelAddressMode()))
                startActivity(new Intent(BaseActivity.this, InputIDActivity.class));
            else if ((!isIdInputEnabled()) && (isSelAddressMode()))
                startActivity(new Intent(BaseActivity.this, SelAddressActivity.class));
            else
                startActivity(new Intent(BaseActivity.this, ConfirmBTActivity.class));

            finish();
        }
    }

    /**
     * Adds a step indicator to R.id.LinearLayoutBar and lights the image for the screen given by
     * its title id.
     */
    protected void showProgressStep(int currentTitleId) {
        LinearLayout linearLayout = null;
        DeviceModel appType;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appType = getAppType();
        // Layout size depends on the model and on whether location is requested: ALC_Mobile with
        // location uses 7 steps, ALC_Mobile without location or ALC_Mobile2 with location uses 6,
        // and ALC_Mobile2 without location uses 5.
        if (appType == DeviceModel.ALC_Mobile && isLocationRequested()) {
            linearLayout = (LinearLayout) inflater.inflate(R.layout.progress_bar7_layout, null);
        } else if (appType == DeviceModel.ALC_Mobile && !isLocationRequested() || appType == DeviceModel.ALC_Mobile2 && isLocationRequested()) {
            linearLayout = (LinearLayout) inflater.inflate(R.layout.progress_bar6_layout, null);
        } else {
            linearLayout = (LinearLayout) inflater.inflate(R.layout.progress_bar5_layout, null);
        }
        LinearLayout parent = this.findViewById(R.id.LinearLayoutBar);
        // A screen without the bar container gets no indicator, and no step image is changed.
        if (parent == null) {
            return;
        }
        parent.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Step 1 remains for any title id not listed below, such as ID input.
        int id = 1;
        appType = getAppType();
        // ALC_Mobile has one step more than ALC_Mobile2 before the later screens, so most later
        // steps are one higher on it; snap photo, for example, is step 4 on ALC_Mobile and 3 on
        // ALC_Mobile2. GPS comes after result receive.
        switch (currentTitleId) {
            case R.string.title_confirm_device1:
                id = 2;
                break;
            case R.string.title_confirm_device2:
                if (appType == DeviceModel.ALC_Mobile) id = 3;
                else
                    id = 2;
                break;
            case R.string.title_snap_photo:
                if (appType == DeviceModel.ALC_Mobile) id = 4;
                else
                    id = 3;
                break;
            case R.string.title_get_gps:
                if (appType == DeviceModel.ALC_Mobile) id = 6;
                else
                    id = 5;
                break;
            case R.string.title_result_recv:
                if (appType == DeviceModel.ALC_Mobile) id = 5;
                else
                    id = 4;
                break;
            case R.string.title_result_send:
                // Result send is the last step, so its number equals the step count of the layout
                // chosen above; ALC_Mobile2 without location gives 5.
                if (appType == DeviceModel.ALC_Mobile && isLocationRequested()) id = 7;
                else if (appType == DeviceModel.ALC_Mobile && !isLocationRequested() || appType == DeviceModel.ALC_Mobile2 && isLocationRequested())
                    id = 6;
                else
                    id = 5;
                break;

        }
        int imageViewId = 0;
        // Maps the step number to the image view id; numbers outside 1 to 7 fall back to the first
        // image.
        switch (id) {
            case 1:
                imageViewId = R.id.ImageView1;
                break;
            case 2:
                imageViewId = R.id.ImageView2;
                break;
            case 3:
                imageViewId = R.id.ImageView3;
                break;
            case 4:
                imageViewId = R.id.ImageView4;
                break;
            case 5:
                imageViewId = R.id.ImageView5;
                break;
            case 6:
                imageViewId = R.id.ImageView6;
                break;
            case 7:
                imageViewId = R.id.ImageView7;
                break;
            default:
                imageViewId = R.id.ImageView1;
                break;
        }
        // findViewById searches the whole activity hierarchy, which by now includes the bar just
        // added.
        ImageView imageView = findViewById(imageViewId);
        imageView.setImageResource(R.drawable.img_on);
    }

    // アカウントダイアログ表示を行う
    protected void showAccountDialogIfNeeded() {
        // Runs only on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isConfirm = false;

            // A stored address counts as set only when it is non-empty, differs from the
            // input_addr placeholder text and is not the tab that toTabIfEquals stores for unset
            // values.
            if (!TextUtils.isEmpty(settings.fromAddr) && !getString(R.string.input_addr).equals(settings.fromAddr) && !"\t".equals(settings.fromAddr)) {
                // The check goes on only when the user address is unset or differs from the sender
                // address.
                if (TextUtils.isEmpty(settings.userAddr) || getString(R.string.input_addr).equals(settings.userAddr) || "\t".equals(settings.userAddr) || !settings.userAddr.equals(settings.fromAddr)) {
                    AccountManager am = AccountManager.get(this);
                    // On O and later getAccounts returns only the accounts visible to this app, so
                    // the array can be empty even when the device has accounts.
                    Account[] accounts = am.getAccounts();
                    if ((accounts.length == 0) && accountCheckEnabled) {
                        isConfirm = true;
                    }
                }
            }

            if (isConfirm) {
                this.onCreateDialog(1002);
                // showDialog builds dialog 1002 through onCreateDialog the first time and reuses
                // it afterwards, until onPause removes it on the measurement screens.
                showDialog(1002);
            }
        }
    }

    // 権限を要求する
    //  - @return true:権限未許可・アラート表示、false:権限は全て許可
    @SuppressLint("NewApi")
    protected boolean requestRequiredPermissions(boolean bAutoDialog) {
        // A true result means a dialog or a system permission request is now pending, so the
        // caller should wait; false means nothing is missing.
        AppLog.logDebug(logTag, "checkRequestPermissions()");

        // 直前の権限要求結果を処理済みなら今回は要求しない
        if (pendingPermissionResult) {
            // Clearing the flag makes the following call check the permissions again.
            pendingPermissionResult = false;
            return true;
        }

        // M以上のAndroidかどうか
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M, permissions are granted at install time, so nothing is requested.
            return false;
        }

        ArrayList<String> deniedPermissions = new ArrayList<String>();

        if (isPermissionDenied(Manifest.permission.CAMERA)) {
            deniedPermissions.add(Manifest.permission.CAMERA);
        }
        if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            deniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Only the location permission that matches the gpsGet mode is required; any other gpsGet
        // value requires neither of the two.
        if (isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION) && (settings.gpsGet.equals("fine"))) {
            deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (isPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION) && (settings.gpsGet.equals("coarse"))) {
            deniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (isPermissionDenied(Manifest.permission.GET_ACCOUNTS)) {
            deniedPermissions.add(Manifest.permission.GET_ACCOUNTS);
        }
        // READ_CONTACTS is required only on O and later.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && isPermissionDenied(Manifest.permission.READ_CONTACTS)) {
            deniedPermissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (isPermissionDenied(Manifest.permission.READ_PHONE_STATE)) {
            deniedPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 許可されていない権限が存在するか
        if (deniedPermissions.size() > 0) {
            // Dialog 1000 is shown first when bAutoDialog is set, except on O and later when the
            // only missing permission is GET_ACCOUNTS or READ_CONTACTS. For example, with only
            // GET_ACCOUNTS missing on O, the system request is made directly.
            if (bAutoDialog && !((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (deniedPermissions.size() == 1) &&
                    (TextUtils.equals(deniedPermissions.get(0), Manifest.permission.GET_ACCOUNTS) || TextUtils.equals(deniedPermissions.get(0), Manifest.permission.READ_CONTACTS)))) {
                AppLog.logDebug(LOG_TAG, "openAlertDialogPermissionRequest()");
                // Removing the managed dialog first makes showDialog rebuild it through
                // onCreateDialog instead of reusing an earlier instance.
                removeDialog(1000);
                showDialog(1000);
            } else {
                // 自動ダイアログ指定なし、またはアカウントアクセス許可のみ[or]連絡先情報許可のみなら許可ダイアログを表示しない
                // onRequestPermissionsResultに進む
                String[] permissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                // Request code 0 is the only code onRequestPermissionsResult handles itself.
                requestPermissions(permissions, 0);
                AppLog.logDebug(logTag, new StringBuilder().append("requestPermissions():").append(Arrays.toString(permissions)).toString());
            }
            return true;
        }

        return false;
    }

    // 端末識別子取得
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceIdentifier() {
        String strId = "";
        // The identifier comes from telephony where the release allows it, and from a stored
        // random UUID otherwise.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From Q onwards the telephony identifiers are not read at all, so strId stays empty and
        // the UUID path is taken.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && (telephonyManager != null)) {
            // getImei is used from O onwards and getDeviceId on earlier releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                strId = telephonyManager.getImei();
            else
                strId = telephonyManager.getDeviceId();
        }
        // An empty or null telephony value also falls through to the UUID.
        if (TextUtils.isEmpty(strId)) {
            // The UUID is generated once and reused afterwards. settings.uuid must be
            // non-null. It is persisted only while app.deviceSettings exists; otherwise it lives
            // only in memory and a new one is made next process.
            if (settings.uuid.isEmpty()) {
                // 未設定
                settings.uuid = UUID.randomUUID().toString();
                // Only the UUID key is written, not the whole settings object.
                if (null != app.deviceSettings) {
                    SettingsStore settingsStore = new SettingsStore(BaseActivity.this);
                    settingsStore.saveSetting("SET_UUID", app.deviceSettings);
                }
            }
            strId = settings.uuid;
        }
        return strId;
    }

    /*
     * メニュー選択時の処理
     * 2:設定、3:お問い合わせ、4:履歴、5:アプリ情報、6:Bluetooth設定
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any sound that is playing stops before the selected action runs.
        stopSound();
        switch (item.getItemId()) {
            case 2:
                // Item 2 asks for a password in a masked field before settings are opened;
                // checking it is left to the button's listener.
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.input_pass_dialog, null);
                passwordInput = view.findViewById(R.id.EditTextPass);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                AlertDialog passDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_input_pass)
                        .setView(view)
                        .setPositiveButton(R.string.btn_decision,
                                new PasswordCheckClickListener(this))
                        .create();
                passDialog.setIcon(android.R.drawable.ic_menu_edit);
                passDialog.show();
                return true;
            case 3:
                goToScreen(R.string.title_contact);
                return true;
            case 4:
                // The history list opens only when findRecords returns a non-null array; a null
                // result shows the no-history dialog and the screen stays.
                SendDataHelper dataHelper = new SendDataHelper(this);
                MeasurementRecord[] measureRecs = dataHelper.findRecords(null);
                // The helper is closed right after the query, before any dialog or navigation.
                dataHelper.close();
                if (measureRecs == null) {
                    String strMsg = getText(R.string.dialog_no_history).toString();
                    AlertDialog alertDlg = createSimpleDialog(android.R.drawable.ic_menu_close_clear_cancel, R.string.dialog_title_no_history,
                            strMsg, null, R.string.btn_ok, null);
                    alertDlg.show();
                    return true;
                }
                goToScreen(R.string.title_history_list);
                return true;
            case 5:
                goToScreen(R.string.title_app_info);
                return true;
            case 6:
                goToScreen(R.string.title_set_bluetooth_list2);
                return true;
            // Unknown item ids are still reported as handled.
            default:
                return true;
        }
    }

    /**
     * 権限要求の結果を受け取った時に呼ばれる
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        AppLog.logDebug(logTag, "onRequestPermissionsResult()");
        // Only request code 0, from requestRequiredPermissions, is handled here; other codes go to
        // the superclass.
        if (requestCode == 0) {
            // 許可されていない権限が存在するか
            ArrayList<Boolean> shouldShows = new ArrayList<Boolean>();
            // The loop stops at the shorter of the two arrays, so mismatched lengths do not
            // overrun either one.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                AppLog.logDebug(LOG_TAG, new StringBuilder().append("permission:").append(permissions[i]).append(", ")
                        .append(((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "GRANTED" : "DENIED")).
                                append(", shouldShow:").append((ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) ? "YES" : "NO").toString());

                // For each denied permission it records whether a rationale may be shown; false
                // after a denial means the system will not ask again.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    shouldShows.add((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? shouldShowRequestPermissionRationale(permissions[i]) : false);
                }
            }
            // When everything was granted, no dialog is shown and pendingPermissionResult keeps
            // its value.
            if (shouldShows.size() > 0) {
                pendingPermissionResult = true;
                boolean shouldShow = false;
                // One denied permission without a rationale is enough to choose the settings
                // dialog. For example, CAMERA denied with rationale YES and GET_ACCOUNTS denied
                // with NO gives dialog 1001; if every denied permission has rationale YES, dialog
                // 1000 asks again.
                for (boolean flag : shouldShows) {
                    if (!flag) shouldShow = true;
                }
                if (shouldShow) {
                    // 今後許可しないの場合
                    AppLog.logDebug(LOG_TAG, "openAlertDialogPermissionSettings()");
                    removeDialog(1001);
                    showDialog(1001);
                } else {
                    // 許可しないの場合
                    AppLog.logDebug(LOG_TAG, "openAlertDialogPermissionRequest()");
                    removeDialog(1000);
                    showDialog(1000);
                }
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // プレファレンス設定ローダー
    public AppSettings loadSettings() {
        // The first call in the process loads the settings from the store; later calls reuse the
        // object held by the application.
        if (app.deviceSettings == null) {
            AppLog.logDebug(LOG_TAG, "SettingCreate!");
            SettingsStore settingsStore = new SettingsStore(BaseActivity.this);
            app.deviceSettings = settingsStore.loadSettings();
        } else if (!LocaleUtils.getLocaleCode().equals(app.deviceSettings.language)) {
            AppLog.logDebug(LOG_TAG, "SettingUpdate!");
            SettingsStore settingsStore = new SettingsStore(BaseActivity.this);
            AppSettings ap = app.deviceSettings;
            boolean japanese = LocaleUtils.isJapanese();

            // The Japanese pair is among the URLs that getMailCharset maps to Shift_JIS; the other
            // pair maps to UTF-8.
            ap.priUrl = japanese ? "http://mail-jp1.example/cgi-bin/mail.cgi" : "http://www1.mail-intl.example/mail.cgi";
            settingsStore.saveSetting("PRI_URL", ap);

            ap.secUrl = japanese ? "http://mail-jp2.example/cgi-bin/mail.cgi" : "http://www2.mail-intl.example/mail.cgi";
            settingsStore.saveSetting("SEC_URL", ap);

            ap.language = LocaleUtils.getLocaleCode();
            settingsStore.saveSetting("SET_LANGUAGE", ap);

            // ap is the same object that app.deviceSettings already holds.
            app.deviceSettings = ap;
        }
        return app.deviceSettings;
    }

    private AlertDialog createMessageDialog(boolean bProgress, boolean bCancelable, int iconId, int titleId, String strMsg,
                                            int btnNeutral, DialogInterface.OnClickListener clickNeutral,
                                            DialogInterface.OnCancelListener cancelListener,
                                            int btnPositive, DialogInterface.OnClickListener clickPositive,
                                            int btnNegative, DialogInterface.OnClickListener clickNegative) {
        // Shared builder behind the dialog helpers: an icon, title or button id of 0 leaves that
        // element out, and a null click listener gives a button that just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this)
                .inflate((bProgress) ? R.layout.message_progress_dialog : R.layout.message_dialog, null);
        TextView textMsg = view.findViewById(R.id.message_dialog_content);
        textMsg.setText(strMsg);
        builder.setCancelable(bCancelable);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }
        if (btnNeutral != 0) {
            builder.setNeutralButton(btnNeutral, clickNeutral);
        }
        if (btnPositive != 0) {
            builder.setPositiveButton(btnPositive, clickPositive);
        }
        if (btnNegative != 0) {
            builder.setNegativeButton(btnNegative, clickNegative);
        }
        builder.setView(view);

        return builder.create();
    }

    // アラートダイアログ生成
    // 1000:権限要求確認、1001:権限エラー、1002:アカウント確認
    @Override
    @SuppressLint("NewApi")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 1002:
                // The account message is filled in with the sender address from settings.
                String text = String.format(getResources().getString(R.string.dialog_msg_accoount_confirm), settings.fromAddr);
                // Dialogs 1000 to 1002 are built with createPositiveDialog, so they cannot be
                // cancelled and close only through their one button.
                dialog = createPositiveDialog(R.string.dialog_title_account_confirm,
                        text, R.string.btn_permission,
                        new BaseAccountChooserClickListener(this));
                break;
            case 1000:
                dialog = createPositiveDialog(R.string.dialog_title_permission_confirm,
                        getText(R.string.dialog_msg_permission_confirm).toString(), R.string.btn_permission,
                        new BasePermissionRequestClickListener(this));
                break;
            case 1001:
                dialog = createPositiveDialog(R.string.dialog_title_permission_err,
                        getText(R.string.dialog_msg_permission_err).toString(), R.string.btn_open_setting,
                        new BaseAppSettingsClickListener(this));
                break;
            default:
                // Any other id yields no dialog.
                dialog = null;
                break;
        }
        return dialog;
    }

    /*
     * 各画面に応じたメニューの制御
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added in a fixed order: setting (2), contact (3, Japanese locale only),
        // history (4), app info (5) and Bluetooth (6). The index variables follow positions
        // because the contact item may be missing: Japanese gives 0, 1, 2, 3, 4, and other locales
        // give setting 0, history 1, app info 2, Bluetooth 3.
        int settingMenuIndex = 0;
        int contactMenuIndex = 0;
        int historyMenuIndex = 0;
        int aboutAppMenuIndex = 0;
        int btSettingMenuIndex = 0;
        boolean japanese = LocaleUtils.isJapanese();
        settingMenuIndex = 0;
        menu.add(0, 2, 0, getString(R.string.menu_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        if (japanese) {
            contactMenuIndex = historyMenuIndex = settingMenuIndex + 1;
            menu.add(0, 3, 0, getString(R.string.menu_contact)).setIcon(android.R.drawable.ic_menu_call);
            historyMenuIndex++;
        } else
            historyMenuIndex = settingMenuIndex + 1;

        menu.add(0, 4, 0, getString(R.string.menu_history)).setIcon(android.R.drawable.ic_menu_recent_history);
        aboutAppMenuIndex = historyMenuIndex + 1;
        menu.add(0, 5, 0, getString(R.string.menu_app)).setIcon(android.R.drawable.ic_menu_info_details);
        btSettingMenuIndex = aboutAppMenuIndex + 1;
        menu.add(0, 6, 0, getString(R.string.menu_bt_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        // Which items are enabled depends on the screen currently shown.
        switch (currentId) {
            case R.string.title_input_id:
                menu.getItem(settingMenuIndex).setEnabled(true);
                if (japanese) {
                    menu.getItem(contactMenuIndex).setEnabled(true);
                }
                menu.getItem(historyMenuIndex).setEnabled(true);
                menu.getItem(aboutAppMenuIndex).setEnabled(true);
                menu.getItem(btSettingMenuIndex).setEnabled(true);
                break;

            case R.string.title_sel_address:
                // All items are enabled on address selection only when it is the start screen that
                // openStartScreen chooses for the current mode and settings; otherwise every item
                // is disabled.
                if ((!isUnregisteredMode()) && (isFlagNoAndSelAddress())
                        || (isUnregisteredMode()) && (hasIdWithSelAddress())) {
                    menu.getItem(settingMenuIndex).setEnabled(true);
                    if (japanese) {
                        menu.getItem(contactMenuIndex).setEnabled(true);
                    }
                    menu.getItem(historyMenuIndex).setEnabled(true);
                    menu.getItem(aboutAppMenuIndex).setEnabled(true);
                    menu.getItem(btSettingMenuIndex).setEnabled(true);
                } else {
                    menu.getItem(settingMenuIndex).setEnabled(false);
                    if (japanese) {
                        menu.getItem(contactMenuIndex).setEnabled(false);
                        menu.getItem(historyMenuIndex).setEnabled(false);
                        menu.getItem(aboutAppMenuIndex).setEnabled(false);
                        menu.getItem(btSettingMenuIndex).setEnabled(false);
                    } else {
                        menu.getItem(historyMenuIndex).setEnabled(false);
                        menu.getItem(aboutAppMenuIndex).setEnabled(false);
                        menu.getItem(btSettingMenuIndex).setEnabled(false);
                    }
                }
                break;
            case R.string.title_set_com_mailer_type:
            case R.string.title_set_com_send_type:
            case R.string.title_set_com_input_url:
            case R.string.title_set_com_specify:
            case R.string.title_set_com_send_from:
            case R.string.title_set_com_sel_address:
            case R.string.title_set_com_send_detail:
            case R.string.title_set_bluetooth_list:
            case R.string.title_set_bluetooth_security:
            case R.string.title_qr_code_display:
            case R.string.title_qr_code_read:
            case R.string.title_qr_code_select:
            case R.string.title_set_camera:
            case R.string.title_set_camera_device:
            case R.string.title_set_backup:
            case R.string.title_set_incam_rotate:
            case R.string.title_set_password:
            case R.string.title_set_id_input:
            case R.string.title_set_gpsget_setting:
            case R.string.title_set_mobile_type:
            case R.string.title_set_encode:
            case R.string.title_menu:
            case R.string.title_menu_list_com:
            case R.string.title_menu_list_measure:
            case R.string.title_menu_list_others:
            case R.string.title_set_bluetooth_list2:
                // On settings, QR, menu and Bluetooth-list screens, only contact and app info stay
                // enabled.
                menu.getItem(settingMenuIndex).setEnabled(false);
                if (japanese) {
                    menu.getItem(contactMenuIndex).setEnabled(true);
                }
                menu.getItem(historyMenuIndex).setEnabled(false);
                menu.getItem(aboutAppMenuIndex).setEnabled(true);
                menu.getItem(btSettingMenuIndex).setEnabled(false);
                break;
            case R.string.title_confirm_bt:
            case R.string.title_confirm_bt_mobile2:
                // Bluetooth confirmation follows the same rule as address selection, for the start
                // routes that skip address selection.
                if ((!isUnregisteredMode()) && (isFlagNoAndNotSelAddress())
                        || (isUnregisteredMode()) && (hasIdWithoutSelAddress())) {
                    menu.getItem(settingMenuIndex).setEnabled(true);
                    if (japanese) {
                        menu.getItem(contactMenuIndex).setEnabled(true);
                    }
                    menu.getItem(historyMenuIndex).setEnabled(true);
                    menu.getItem(aboutAppMenuIndex).setEnabled(true);
                    menu.getItem(btSettingMenuIndex).setEnabled(true);
                } else {
                    menu.getItem(settingMenuIndex).setEnabled(false);
                    if (japanese) {
                        menu.getItem(contactMenuIndex).setEnabled(false);
                        menu.getItem(historyMenuIndex).setEnabled(false);
                        menu.getItem(aboutAppMenuIndex).setEnabled(false);
                        menu.getItem(btSettingMenuIndex).setEnabled(false);
                    } else {
                        menu.getItem(historyMenuIndex).setEnabled(false);
                        menu.getItem(aboutAppMenuIndex).setEnabled(false);
                        menu.getItem(btSettingMenuIndex).setEnabled(false);
                    }
                }
                break;
            default:
                // Every item is disabled on any screen not listed above.
                menu.getItem(settingMenuIndex).setEnabled(false);
                if (japanese) {
                    menu.getItem(contactMenuIndex).setEnabled(false);
                    menu.getItem(historyMenuIndex).setEnabled(false);
                    menu.getItem(aboutAppMenuIndex).setEnabled(false);
                    menu.getItem(btSettingMenuIndex).setEnabled(false);
                } else {
                    menu.getItem(historyMenuIndex).setEnabled(false);
                    menu.getItem(aboutAppMenuIndex).setEnabled(false);
                    menu.getItem(btSettingMenuIndex).setEnabled(false);
                }
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        AppLog.logDebug(logTag, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLog.logDebug(logTag, "onPause()");
        // Sound stops whenever the activity leaves the foreground.
        stopSound();
        // On the measurement-flow screens the managed permission and account dialogs are removed,
        // so the next showDialog builds a new one.
        if (this instanceof InputIDActivity
                || this instanceof SelAddressActivity
                || this instanceof ConfirmBTActivity
                || this instanceof ConfirmDevice1Activity
                || this instanceof ConfirmDevice2Activity
                || this instanceof GetGpsActivity
                || this instanceof ResultRecvActivity
                || this instanceof ResultSendActivity
                || this instanceof SnapPhotoBaseActivity
        ) {
            removeDialog(1000);
            removeDialog(1001);
            removeDialog(1002);
        }
        super.onPause();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        AppLog.logDebug(logTag, "onRestart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug(logTag, "onResume()");
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.logDebug(logTag, "onStart()");
    }

    @Override
    public void onStop() {
        AppLog.logDebug(logTag, "onStop()");
        stopSound();
        super.onStop();
    }

    // LARGEより大きい画面では一時的にLARGEとしてメニューを開く
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        int originalScreenLayout = config.screenLayout;
        // Only the size bits are compared, but during the call the whole screenLayout field is set
        // to LARGE; the saved value is put back right after.
        if ((originalScreenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

    /**
     * A progress-layout dialog with one neutral button; cancellation is controlled by bCancelable.
     */
    protected AlertDialog createProgressDialog(boolean bCancelable, int iconId, int titleId, String strMsg,
                                               int buttonId, DialogInterface.OnClickListener clickListener,
                                               DialogInterface.OnCancelListener cancelListener) {
        return createMessageDialog(true, bCancelable, iconId, titleId, strMsg, buttonId, clickListener, cancelListener, 0, null, 0, null);
    }

    /**
     * Stores a tab in place of text equal to the given resource string, so placeholder text is not
     * kept as a real value; valueOrResource turns the tab back into the resource text. str must be
     * non-null.
     */
    public String toTabIfEquals(String str, int resid) {
        String s = getString(resid);
        if (str.equals(s)) {
            str = "\t";
        }
        return str;
    }

    /**
     * Inverse of toTabIfEquals: a lone tab becomes the resource text, and any other value is
     * returned unchanged.
     */
    public String valueOrResource(String str, int resid) {
        if (str.equals("\t")) {
            return getString(resid);
        }
        return str;
    }

    public String getFilesDirPath() {
        // The trailing slash lets callers append a file name directly.
        return getFilesDir().toString() + "/";
    }

    // 外部保存ディレクトリパスを取得
    @SuppressLint("NewApi")
    public String getExternalStorageDirPath() {
        String path = "";
        // From R onwards the app-specific external directory is used, and the path is empty when
        // that storage is unavailable; earlier releases use an alc_mobile folder under the shared
        // storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File scopedPath = getExternalFilesDir(null);
            if (scopedPath != null)
                path = scopedPath.getAbsolutePath() + "/";
        } else {
            path = Environment.getExternalStorageDirectory().toString() + "/alc_mobile/";
        }
        return path;
    }

    public String getMailServerUrl() {
        // Address-selection mode sends through sendAddr, and every other mode through sendAddr1.
        return (isSelAddressMode()) ? settings.sendAddr : settings.sendAddr1;
    }

    public String getMailCharset(String url) {
        // An exact string match against four fixed URLs selects Shift_JIS; any other URL,
        // including the non-Japanese defaults set in loadSettings, gets UTF-8.
        return ((url.equals("http://mail-jp1.example/cgi-bin/mail.cgi")) ||
                (url.equals("http://mail-jp2.example/cgi-bin/mail.cgi")) ||
                (url.equals("http://www.mail-jp1.example/cgi-bin/mail.cgi")) ||
                (url.equals("http://www.mail-jp2.example/cgi-bin/mail.cgi"))) ? "Shift_JIS" : "UTF-8";
    }

    public MeasurementRecord getConnectionInfo() {
        // Created lazily and held by the application, so it is never null here and is shared by
        // every screen.
        if (app.launchParams == null) app.launchParams = new MeasurementRecord();
        return app.launchParams;
    }

    protected DeviceModel getAppType() {
        // Any mobileType other than the alc_mobile string counts as ALC_Mobile2.
        return (settings.mobileType.equals(getString(R.string.alc_mobile))) ? DeviceModel.ALC_Mobile : DeviceModel.ALC_Mobile2;
    }

    public void playSound(int sound) {
        AppLog.logDebug(LOG_TAG, "playSound()");
        // soundId keeps the converted id, so the repeat check below compares converted ids.
        int resid = LocaleUtils.convertResId(sound);
        if (mediaPlayer != null) {
            // The same sound still playing is left alone; anything else held is released before a
            // new player is made.
            if (soundId == resid && mediaPlayer.isPlaying()) return;
            stopSound();
        }
        soundId = resid;
        // If create returns null, the prepare call throws; the exception is only logged, and the
        // null check below skips start.
        mediaPlayer = MediaPlayer.create(this, resid);
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            AppLog.logDebug(LOG_TAG, e.toString());
        }
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public boolean isServiceAvailable() {
        // Reports whether Bluetooth is enabled, as BluetoothDevices determines it.
        return new BluetoothDevices().isBluetoothEnabled();
    }

    public void requestBluetoothEnable() {
        AppLog.logDebug(logTag, "requestBluetoothEnabled()");
        Intent requestIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 1; onActivityResult here only logs that code, so any handling belongs to
        // the subclass.
        startActivityForResult(requestIntent, 1);
    }

    protected boolean isUnregisteredMode() {// 未登録モードの判定（ID状態の先頭2値）
        // Depends on declaration order: the first two IdStatus constants mean unregistered mode,
        // so reordering the enum changes this test.
        int ordinal = getConnectionInfo().idStatus.ordinal();
        return ordinal == 0 || ordinal == 1;
    }

    protected boolean isIdRegistered() {
        // Only HAS_ID counts as registered.
        if (getConnectionInfo().idStatus.equals(IdStatus.HAS_ID))
            return true;
        else
            return false;
    }

    protected boolean hasIdWithoutSelAddress() {
        return isIdRegistered() && (!isSelAddressMode());
    }

    protected boolean hasIdWithSelAddress() {
        return isIdRegistered() && isSelAddressMode();
    }

    protected boolean isSelAddressMode() {
        // comSpecify stores a resource id, not text, so it is compared against the id itself.
        return settings.comSpecify == R.id.input_forced;
    }

    protected boolean isLocationRequested() {
        // Any other gpsGet value means no location step, which changes the progress layout and the
        // permission list.
        return (settings.gpsGet.equals("fine") || settings.gpsGet.equals("coarse"));
    }

    public boolean isGpsProviderEnabled() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network location is not considered.
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    protected boolean isIdInputEnabled() {
        // Only the exact lowercase "y" enables ID input.
        return settings.idInput.equals("y");
    }

    protected boolean isFlagNoAndNotSelAddress() {
        return (!isIdInputEnabled() && !isSelAddressMode());
    }

    protected boolean isFlagNoAndSelAddress() {
        return (!isIdInputEnabled() && isSelAddressMode());
    }

    public boolean isLaunchedFromHistory() {
        Intent intent = getIntent();
        // True when the activity was started again from the recent-tasks list.
        return (intent != null) && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
    }

    @SuppressLint("NewApi")
    public boolean isMockLocationEnabled() {
        boolean isMockLocation = false;
        try {
            // The mock-location setting is read only below M; from M onwards the result is false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // A missing setting makes getString return null; the resulting exception is caught
                // and logged, and the result stays false.
                isMockLocation = !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
        } catch (Exception e) {
            AppLog.logError(LOG_TAG, e.toString());
        }
        AppLog.logDebug(LOG_TAG, "isMockLocation:" + isMockLocation);
        return isMockLocation;
    }

    protected AlertDialog createSimpleDialog(int iconId, int titleId, String strMsg, DialogInterface.OnCancelListener cancelListener,
                                             int positiveBtnId, DialogInterface.OnClickListener clickListener) {

        // Cancelable, with a single positive button.
        return createMessageDialog(false, true, iconId, titleId, strMsg, 0, null, cancelListener, positiveBtnId, clickListener, 0, null);
    }

    protected AlertDialog createThreeButtonDialog(int iconId, int titleId, String strMsg, DialogInterface.OnCancelListener cancelListener,
                                                  int positiveBtnId, DialogInterface.OnClickListener clickPositiveListener,
                                                  int negativeBtnId, DialogInterface.OnClickListener clickNegativeListener) {
        // Cancelable, with positive and negative buttons and no neutral one.
        return createMessageDialog(false, true, iconId, titleId, strMsg, 0, null,
                cancelListener, positiveBtnId, clickPositiveListener, negativeBtnId, clickNegativeListener);
    }

    protected AlertDialog createPositiveDialog(int titleId, String strMsg, int positiveBtnId,
                                               DialogInterface.OnClickListener clickPositiveListener) {
        // Not cancelable, so the back key does not close it and the one button is the only way
        // out.
        return createMessageDialog(false, false, 0, titleId, strMsg, 0, null, null,
                positiveBtnId, clickPositiveListener, 0, null);
    }

    protected AlertDialog createTwoButtonDialog(int titleId, String strMsg, int btnPositive, DialogInterface.OnClickListener clickPositive,
                                                int btnNegative, DialogInterface.OnClickListener clickNegative) {
        // Not cancelable; a null listener on either button just closes the dialog.
        return createMessageDialog(false, false, 0, titleId, strMsg, 0, null, null,
                btnPositive, clickPositive, btnNegative, clickNegative);
    }

    public void showAppEndDialog() {
        // OK is handled by BaseFinishClickListener; Cancel only closes the dialog.
        String strMsg = getText(R.string.dialog_app_end).toString();
        AlertDialog alertDlg = createTwoButtonDialog(R.string.dialog_title_app_end, strMsg, R.string.btn_ok,
                new BaseFinishClickListener(this), R.string.btn_cancel, null);
        alertDlg.show();
    }

    public void showDiscontinuedDialog() {
        // OK is handled by DiscontinuedClickListener; Cancel only closes the dialog.
        String strMsg = getText(R.string.dialog_discontinued).toString();
        AlertDialog alertDlg = createTwoButtonDialog(R.string.dialog_title_discontinued, strMsg, R.string.btn_ok,
                new DiscontinuedClickListener(this), R.string.btn_cancel, null);
        alertDlg.show();
    }

    protected void openAppSettings() {
        AppLog.logDebug(LOG_TAG, "openSettings()");
        // Opens the system details page for this package, where permissions denied without further
        // prompts can still be granted.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public void setButtonClickListener(int buttonId, View.OnClickListener clickListener) {
        // Does nothing when the layout has no view with that id.
        Button button = findViewById(buttonId);
        if (button != null) {
            button.setOnClickListener(clickListener);
        }
    }

    public String convertDegToDms(String str) {
        AppLog.logDebug(LOG_TAG, "convertDegToDms val=" + str);
        // Converts decimal degrees to "deg.min.sec", with the seconds formatted to at most four
        // fraction digits. For example, 139.7525 gives deg 139, min (int)45.15 = 45 and sec (45 −
        // 45.15) × −60 = 9, so "139.45.9".
        String result = "";
        // Empty input returns an empty string, and "0" returns "0" instead of "0.0.0".
        if (str.length() == 0) return result;

        if (str.equals("0")) return "0";
        try {
            double val = Double.parseDouble(str);
            // The int cast truncates toward zero, so negative input gives negative minutes and
            // seconds, which are made positive below.
            int deg = (int) val;
            int min = (int) ((val - deg) * 60);
            double sec = (min - (val - deg) * 60) * -60;
            try {
                AppLog.logDebug(LOG_TAG, "deg=" + deg + ", min=" + min + ", sec=" + sec);
                // For negative input, the minutes and seconds come out negative. The sign is
                // dropped from them so it appears only on the degrees: −35.5 gives "-35.30.0",
                // and −0.5, whose degrees are 0, gives "-0.30.0".
                if (min < 0) {
                    min = Math.abs(min);
                    AppLog.logDebug(LOG_TAG, "min=" + min);
                }
                if (sec <= 0) {
                    sec = Math.abs(sec);
                    AppLog.logDebug(LOG_TAG, "sec=" + sec);
                }
                // NumberFormat.getInstance follows the default locale, so the decimal separator of
                // the seconds depends on it.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(4);
                result = (val < 0 && deg == 0 ? "-" : "") + deg + "." + min + "." + nf.format(sec);
            } catch (Exception e1) {
            }
        } catch (Exception e2) {
        }
        AppLog.logDebug(LOG_TAG, "str=" + result);
        return result;
    }

    public void goToScreen(int nextId) {
        // The title id is mapped to its activity; the current screen id goes out as PREV_ID and
        // the target id as NEXT_ID, and the target's onCreate reads them back into prevId and
        // nextId.
        Class nextClass = app.getActivityClass(nextId);
        Intent intent = new Intent(this, nextClass);
        intent.putExtra("PREV_ID", currentId);
        intent.putExtra("NEXT_ID", nextId);
        startActivity(intent);
        // Finishing keeps the back stack to one flow screen; moving back is done explicitly with
        // prevId.
        finish();
    }

    public Class getPrevActivityClass() {
        return app.getActivityClass(prevId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logDebug(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 is the account chooser started by chooseGoogleAccount.
        if (requestCode == 10 && resultCode == Activity.RESULT_CANCELED) {
            // アカウント選択がキャンセルされたら、以降ダイアログ表示しないようにする
            accountCheckEnabled = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass can set logTag before calling super.onCreate; otherwise the class's simple
        // name is used.
        if (logTag == null) {
            logTag = LOG_TAG;
        }
        AppLog.logDebug(logTag, "onCreate()");
        Window wnd = getWindow();
        wnd.setFormat(PixelFormat.RGBA_8888);
        // app must be set before loadSettings, which reads and fills app.deviceSettings.
        app = (ALC_MobileApp) getApplication();
        settings = loadSettings();
        prevId = getIntent().getIntExtra("PREV_ID", R.string.title_input_id);
        nextId = getIntent().getIntExtra("NEXT_ID", 0);
    }

    protected void chooseGoogleAccount(){
        String[] types = new String[] { "com.google" };
        // The chooser is limited to the one account type listed, has no preselected account, and
        // returns its result with request code 10.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, types, false,
                null,null, null, null);
        startActivityForResult(intent, 10);
    }

    public void saveAllSettings() {
        // Writes every setting, but only once the settings have been loaded into the application.
        if (null != app.deviceSettings) {
            SettingsStore settingsStore = new SettingsStore(
                    BaseActivity.this);
            settingsStore.saveSetting("SET_ALL", app.deviceSettings);
        }
    }

    public void stopSound() {
        AppLog.logDebug(LOG_TAG, "stopSound()");
        if (mediaPlayer != null) {
            // The player is stopped, reset and released, in that order, and the reference is
            // dropped so it is not used again.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // soundId is reset so the next playSound with the same id starts a new player.
            soundId = 0;
        }
    }

    public void stopSoundIfId(int sound) {
        // Only a player whose soundId equals the argument is stopped; a different sound keeps
        // playing.
        AppLog.logDebug(LOG_TAG, "stopSound() id=" + sound);
        if ((mediaPlayer != null)  && (soundId == sound)) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            soundId = 0;
        }
    }
}
