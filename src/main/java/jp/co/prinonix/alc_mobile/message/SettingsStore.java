/*
 * Reads and writes the app's settings in a private SharedPreferences file named "alc_setting". The
 * constructor opens that file and one shared editor. loadSettings copies every key into an
 * AppSettings object with defaults, then upgrades stored values in place and writes each change
 * back through saveSetting. saveSetting persists one key from an AppSettings object, or every key
 * for "SET_ALL". Static helpers list the device's Google account names, choose the sender address
 * shown to the user, and test whether a string is single-byte only.
 */
package jp.co.prinonix.alc_mobile.message;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.AppSettings;

/**
 * SharedPreferencesへの設定値の読み書きを担当するヘルパークラス
 */
public class SettingsStore {

    /**
     * Used only to look up the localized strings that loadSettings compares stored values against.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * One editor is created in the constructor and reused for every write; each saveSetting branch
     * commits immediately, so writes reach storage synchronously.
     */
    private SharedPreferences.Editor editor;

    /**
     * SharedPreferencesから全設定値を読み込み、AppSettingsに格納して返す。
     * 同時に、保存済み設定値の移行処理を実行する。
     *
     * @return 読み込んだ設定値
     */
    public AppSettings loadSettings() {

        // Read once so that the primary and secondary URL defaults and the later non-Japanese
        // migration agree within this call.
        boolean isJapanese = LocaleUtils.isJapanese();

        // SharedPreferencesから値を読み込み
        AppSettings s = new AppSettings();
        // A missing key gets the default given here. A tab string marks "not set" for several text
        // fields, and the checks below and resolveFromAddress rely on that marker.
        s.flgUpdateUrl        = prefs.getInt("FLG_UPDATE_URL", 0);
        s.flgForceCameraMode1 = prefs.getInt("FLG_FORCE_CAMERA_MODE1", 0);
        s.password            = prefs.getString("SET_PASSWORD", "12345678");
        s.sendName1           = prefs.getString("SET_SEND_NAME1", "\t");
        s.sendName2           = prefs.getString("SET_SEND_NAME2", "");
        s.sendName3           = prefs.getString("SET_SEND_NAME3", "");
        s.sendName4           = prefs.getString("SET_SEND_NAME4", "");
        s.sendName5           = prefs.getString("SET_SEND_NAME5", "");
        s.sendAddr1           = prefs.getString("SET_SEND_ADDR1", "app_default@sender.example");
        s.sendAddr2           = prefs.getString("SET_SEND_ADDR2", "");
        s.sendAddr3           = prefs.getString("SET_SEND_ADDR3", "");
        s.sendAddr4           = prefs.getString("SET_SEND_ADDR4", "");
        s.sendAddr5           = prefs.getString("SET_SEND_ADDR5", "");
        s.fromAddr            = prefs.getString("SET_FROM_ADDR", "\t");
        s.userAddr            = prefs.getString("SET_USER_ADDR", "\t");
        s.priUrl              = prefs.getString("PRI_URL",  (isJapanese ? "http://mail-jp1.example/cgi-bin/mail.cgi" : "http://www1.mail-intl.example/mail.cgi"));
        s.secUrl              = prefs.getString("SEC_URL",  (isJapanese ? "http://mail-jp2.example/cgi-bin/mail.cgi" : "http://www2.mail-intl.example/mail.cgi"));
        s.tertUrl             = prefs.getString("TERT_URL", "");
        s.tertSendAddr        = prefs.getString("TERT_SEND_ADDR", "");
        // The defaults for these int keys are view ids from R.id, and the stored value is
        // whichever id was saved.
        s.comSpecify          = prefs.getInt("SET_COM_SPECIFY", R.id.input_forced);
        s.sendAddr            = prefs.getString("SET_SEND_ADDR", "");
        s.mailerName          = prefs.getString("SET_MAILER_NAME", "\t");
        s.mailerPkg           = prefs.getString("SET_MAILER_PKG", "");
        s.mailerCls           = prefs.getString("SET_MAILER_CLS", "");
        s.sendType            = prefs.getInt("SET_SEND_TYPE", R.id.RadioButtonHttp);
        // The default depends on CameraFeatures.hasCameraFeature(): true selects
        // RadioButtonUseInCam, false selects RadioButtonUseOutCam.
        s.camType             = prefs.getInt("SET_CAM_TYPE",  CameraFeatures.hasCameraFeature() ? R.id.RadioButtonUseInCam : R.id.RadioButtonUseOutCam);
        s.encYN               = prefs.getInt("SET_ENC_Y_N", R.id.RadioButtonUsePrivateEnc);
        // With no saved value, API 23 (M) and above default to camera_mode_2, and older versions
        // to camera_mode_1.
        s.camMode             = prefs.getString("SET_CAM_MODE", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? "camera_mode_2" :"camera_mode_1");
        s.incamRotate         = prefs.getString("SET_INCAM_ROTATE","auto");
        s.idInput             = prefs.getString("SET_ID_INPUT","y");
        s.gpsGet              = prefs.getString("SET_GPS_GET","fine");
        s.mobileType          = prefs.getString("SET_MOBILE_TYPE","ALC-Mobile\u2161");
        s.securityType        = prefs.getInt("SET_SECURITY_TYPE", 1);
        s.cameraTextDisp      = prefs.getString("SET_CAMERA_TEXT_DISP","y");
        s.unitType            = prefs.getString("SET_UNIT_TYPE","mg/L");
        s.mailTextSerial      = prefs.getString("SET_MAIL_TEXT_SERIAL","y");
        s.applinkLimit        = prefs.getString("SET_APPLINK_LIMIT","off");
        s.mailTextLinkInfo    = prefs.getString("SET_MAIL_TEXT_LINK_INFO","hide");
        // Without a saved SET_UUID, a new random UUID is produced on each call; it stays the same
        // across calls only once it is saved with "SET_UUID" or "SET_ALL".
        s.uuid                = prefs.getString("SET_UUID", UUID.randomUUID().toString());
        s.language            = prefs.getString("SET_LANGUAGE", LocaleUtils.getLocaleCode());

        // 保存済みの旧送信先URLを現行URLへ移行
        if (s.flgUpdateUrl == 0) {
            if (s.priUrl.equals("http://www.mail-jp1.example/cgi-bin/mail.cgi")) {
                s.priUrl = "http://mail-jp1.example/cgi-bin/mail.cgi";
            }
            if (s.secUrl.equals("http://www.mail-jp2.example/cgi-bin/mail.cgi")) {
                s.secUrl = "http://mail-jp2.example/cgi-bin/mail.cgi";
            }
            s.flgUpdateUrl = 1;
            saveSetting("FLG_UPDATE_URL", s);
        }

        // Runs for any value below 2, whether the flag was 1 from an earlier run or was just
        // raised from 0 above. The rewrites inside apply only when the current locale is not
        // Japanese.
        if (s.flgUpdateUrl == 0 || s.flgUpdateUrl == 1) {
            if (!isJapanese) {
                if (s.priUrl.equals("http://mail-intl.example/mail.cgi")) {
                    s.priUrl = "http://www1.mail-intl.example/mail.cgi";
                }
                // An empty secondary URL is filled with the international default only in this
                // migration step.
                if (s.secUrl.equals("")) {
                    s.secUrl = "http://www2.mail-intl.example/mail.cgi";
                }
            }
            s.flgUpdateUrl = 2;
            saveSetting("FLG_UPDATE_URL", s);
        }

        // On API 29 and above, camMode is forced to camera_mode_1 once, guarded by its own flag so
        // that a later user choice is not overwritten. Only the flag is saved here; the mode
        // reaches storage when SET_CAM_MODE or SET_ALL is saved.
        if (Build.VERSION.SDK_INT >= 29) {
            if (s.flgForceCameraMode1 == 0) {
                s.camMode = "camera_mode_1";
                s.flgForceCameraMode1 = 1;
                saveSetting("FLG_FORCE_CAMERA_MODE1", s);
            }
        }

        // A stored "y" is mapped to "fine", the same value used as the default, and written back
        // at once.
        if (s.gpsGet.equals("y")) {
            s.gpsGet = "fine";
            saveSetting("SET_GPS_GET", s);
        }

        // 入力案内の文字列が保存されている場合は未設定（タブ）に戻す
        if (s.sendName1.equals(context.getString(R.string.input_addr_to))) {
            s.sendName1 = "\t";
            saveSetting("SET_SEND_NAME1", s);
        }

        // 入力案内の文字列が保存されている場合は未設定（タブ）に戻す
        if (s.fromAddr.equals(context.getString(R.string.input_addr))) {
            s.fromAddr = "\t";
            saveSetting("SET_FROM_ADDR", s);
        }

        // 入力案内の文字列が保存されている場合は未設定（タブ）に戻す
        if (s.userAddr.equals(context.getString(R.string.input_addr))) {
            s.userAddr = "\t";
            saveSetting("SET_USER_ADDR", s);
        }

        // 「指定なし」の文字列が保存されている場合は未設定（タブ）に戻す
        if (s.mailerName.equals(context.getString(R.string.no_specify))) {
            s.mailerName = "\t";
            saveSetting("SET_MAILER_NAME", s);
        }

        // The returned object may hold migrated values that have not yet been written, as noted
        // above.
        return s;
    }

    public SettingsStore(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file private to the app.
        prefs = context.getSharedPreferences("alc_setting", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /** デバイスに登録されているGoogleアカウントのメールアドレス一覧を返す */
    public static String[] getGoogleAccounts(Context context) {
        List<String> list = new ArrayList<String>();
        AccountManager accountManager = null;
        accountManager = AccountManager.get(context);
        // Accounts of every type come back here. Only those whose type is exactly "com.google" are
        // kept, in the order the AccountManager returns them, and with none the result is an empty
        // array.
        Account[] accounts = accountManager.getAccounts();

        for (Account account : accounts) {
            String email = account.name;
            if(account.type.equals("com.google")){
                list.add(email);
            }
        }

        String[] googleAccounts = new String[list.size()];
        list.toArray(googleAccounts);
        return googleAccounts;
    }

    /** 保存されているメール作成者アドレスを解決して返す */
    public static String resolveFromAddress(Context context, AppSettings settings) {
        // Example: userAddr "\t" and fromAddr "a@b" give "a@b" if it is one of the device's Google
        // accounts, and otherwise the localized input_addr prompt. A set userAddr is returned
        // unless fromAddr matches an account.
        String createAddress = settings.userAddr;
        if (settings.userAddr.equals("\t")) {
            createAddress = context.getString(R.string.input_addr);
        }

        String[] googleAccounts = getGoogleAccounts(context);
        // fromAddr wins over userAddr only while it is still a registered Google account, so a
        // removed account falls back to userAddr or the prompt.
        for (int i = 0; i < googleAccounts.length; i++) {
            if (settings.fromAddr.equals(googleAccounts[i])){
                createAddress = settings.fromAddr;
                break;
            }
        }
        return createAddress;
    }

    /** 文字列が1バイト文字のみで構成されているかチェックする */
    public static boolean isAsciiOnly(String send_addr) {
        // null counts as not single-byte.
        if (send_addr ==  null) {
            return false;
       }
       else {
           // getBytes uses the platform default charset, UTF-8 on Android, where any non-ASCII
           // character takes two or more bytes. "abc" gives 3 chars and 3 bytes, so true; "aé"
           // gives 2 chars and 3 bytes, so false. An empty string gives true.
           if (send_addr.length() == send_addr.getBytes().length) {
               return true;
           }
           else {
               return false;
           }
       }
    }

    /**
     * SharedPreferencesに保存されている任意の設定値を取得する
     * @param kind 設定項目名（SharedPreferencesのkey）
     * @return 実体値
     */
    public String getPref(String kind) {
        // Returns "" for a missing key. Keys saved with putInt, such as SET_SEND_TYPE, make
        // getString throw ClassCastException, so this suits string-valued keys only.
        return prefs.getString(kind, "");
    }


    /**
     * SharedPreferencesに設定値を保存する
     *
     * @param kind 保存先設定項目(SharedPreferencesのKey)
     * @param s    保存する設定データ
     */
    public void saveSetting(String kind, AppSettings s) {
        // kind is matched exactly and case-sensitively against each key, and an unknown kind
        // writes nothing. "SET_ALL" passes every check, writing all fields of s with one commit
        // per field. Int keys use putInt and the rest use putString, matching the getters in
        // loadSettings.
        if (kind.equals("FLG_UPDATE_URL") || kind.equals("SET_ALL")){
            editor.putInt("FLG_UPDATE_URL", s.flgUpdateUrl);
            editor.commit();
        }
        if (kind.equals("FLG_FORCE_CAMERA_MODE1") || kind.equals("SET_ALL")){
            editor.putInt("FLG_FORCE_CAMERA_MODE1", s.flgForceCameraMode1);
            editor.commit();
        }
        if (kind.equals("SET_PASSWORD") || kind.equals("SET_ALL")){
            editor.putString("SET_PASSWORD", s.password);
            editor.commit();
        }
        if (kind.equals("SET_SEND_NAME1") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_NAME1", s.sendName1);
            editor.commit();
        }
        if (kind.equals("SET_SEND_NAME2") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_NAME2", s.sendName2);
            editor.commit();
        }
        if (kind.equals("SET_SEND_NAME3") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_NAME3", s.sendName3);
            editor.commit();
        }
        if (kind.equals("SET_SEND_NAME4") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_NAME4", s.sendName4);
            editor.commit();
        }
        if (kind.equals("SET_SEND_NAME5") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_NAME5", s.sendName5);
            editor.commit();
        }
        if (kind.equals("SET_SEND_ADDR1") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_ADDR1", s.sendAddr1);
            editor.commit();
        }
        if (kind.equals("SET_SEND_ADDR2") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_ADDR2", s.sendAddr2);
            editor.commit();
        }
        if (kind.equals("SET_SEND_ADDR3") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_ADDR3", s.sendAddr3);
            editor.commit();
        }
        if (kind.equals("SET_SEND_ADDR4") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_ADDR4", s.sendAddr4);
            editor.commit();
        }
        if (kind.equals("SET_SEND_ADDR5") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_ADDR5", s.sendAddr5);
            editor.commit();
        }
        if (kind.equals("SET_FROM_ADDR") || kind.equals("SET_ALL")){
            editor.putString("SET_FROM_ADDR", s.fromAddr);
            editor.commit();
        }
        if (kind.equals("SET_USER_ADDR") || kind.equals("SET_ALL")){
            editor.putString("SET_USER_ADDR", s.userAddr);
            editor.commit();
        }
        if (kind.equals("PRI_URL") || kind.equals("SET_ALL")){
            editor.putString("PRI_URL", s.priUrl);
            editor.commit();
        }
        if (kind.equals("SEC_URL") || kind.equals("SET_ALL")){
            editor.putString("SEC_URL", s.secUrl);
            editor.commit();
        }
        if (kind.equals("TERT_URL") || kind.equals("SET_ALL")){
            editor.putString("TERT_URL", s.tertUrl);
            editor.commit();
        }
        if (kind.equals("TERT_SEND_ADDR") || kind.equals("SET_ALL")){
            editor.putString("TERT_SEND_ADDR", s.tertSendAddr);
            editor.commit();
        }
        if (kind.equals("SET_COM_SPECIFY") || kind.equals("SET_ALL")){
            editor.putInt("SET_COM_SPECIFY", s.comSpecify);
            editor.commit();
        }
        if (kind.equals("SET_SEND_ADDR") || kind.equals("SET_ALL")){
            editor.putString("SET_SEND_ADDR", s.sendAddr);
            editor.commit();
        }
        if (kind.equals("SET_MAILER_NAME") || kind.equals("SET_ALL")){
            editor.putString("SET_MAILER_NAME", s.mailerName);
            editor.commit();
        }
        if (kind.equals("SET_MAILER_PKG") || kind.equals("SET_ALL")){
            editor.putString("SET_MAILER_PKG", s.mailerPkg);
            editor.commit();
        }
        if (kind.equals("SET_MAILER_CLS") || kind.equals("SET_ALL")){
            editor.putString("SET_MAILER_CLS", s.mailerCls);
            editor.commit();
        }
        if (kind.equals("SET_SEND_TYPE") || kind.equals("SET_ALL")){
            editor.putInt("SET_SEND_TYPE", s.sendType);
            editor.commit();
        }
        if (kind.equals("SET_CAM_TYPE") || kind.equals("SET_ALL")){
            editor.putInt("SET_CAM_TYPE", s.camType);
            editor.commit();
        }
        if (kind.equals("SET_ENC_Y_N") || kind.equals("SET_ALL")){
            editor.putInt("SET_ENC_Y_N", s.encYN);
            editor.commit();
        }
        if (kind.equals("SET_INCAM_ROTATE") || kind.equals("SET_ALL")){
            editor.putString("SET_INCAM_ROTATE", s.incamRotate);
            editor.commit();
        }
        if (kind.equals("SET_CAM_MODE") || kind.equals("SET_ALL")){
            editor.putString("SET_CAM_MODE", s.camMode);
            editor.commit();
        }
        if (kind.equals("SET_ID_INPUT") || kind.equals("SET_ALL")){
            editor.putString("SET_ID_INPUT", s.idInput);
            editor.commit();
        }
        if (kind.equals("SET_GPS_GET") || kind.equals("SET_ALL")){
            editor.putString("SET_GPS_GET", s.gpsGet);
            editor.commit();
        }
        if (kind.equals("SET_MOBILE_TYPE") || kind.equals("SET_ALL")){
            editor.putString("SET_MOBILE_TYPE", s.mobileType);
            editor.commit();
        }
        if (kind.equals("SET_SECURITY_TYPE") || kind.equals("SET_ALL")){
            editor.putInt("SET_SECURITY_TYPE", s.securityType);
            editor.commit();
        }
        if (kind.equals("SET_CAMERA_TEXT_DISP") || kind.equals("SET_ALL")) {
            editor.putString("SET_CAMERA_TEXT_DISP", s.cameraTextDisp);
            editor.commit();
        }
        if (kind.equals("SET_UNIT_TYPE") || kind.equals("SET_ALL")) {
            editor.putString("SET_UNIT_TYPE", s.unitType);
            editor.commit();
        }

        if (kind.equals("SET_MAIL_TEXT_SERIAL") || kind.equals("SET_ALL")) {
            editor.putString("SET_MAIL_TEXT_SERIAL", s.mailTextSerial);
            editor.commit();
        }

        if (kind.equals("SET_APPLINK_LIMIT") || kind.equals("SET_ALL")) {
            editor.putString("SET_APPLINK_LIMIT", s.applinkLimit);
            editor.commit();
        }

        if (kind.equals("SET_MAIL_TEXT_LINK_INFO") || kind.equals("SET_ALL")) {
            editor.putString("SET_MAIL_TEXT_LINK_INFO", s.mailTextLinkInfo);
            editor.commit();
        }

        if (kind.equals("SET_UUID") || kind.equals("SET_ALL")) {
            editor.putString("SET_UUID", s.uuid);
            editor.commit();
        }

        // This is the last branch. A new setting needs a branch here and a matching read in
        // loadSettings, or it is neither saved nor loaded.
        if (kind.equals("SET_LANGUAGE") || kind.equals("SET_ALL")) {
            editor.putString("SET_LANGUAGE", s.language);
            editor.commit();
        }

    }

}
