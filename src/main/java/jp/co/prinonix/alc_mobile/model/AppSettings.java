/*
 * Plain holder of every stored setting, whose public fields other classes read and write directly;
 * the constructor fills in the defaults used for keys not yet saved. Several defaults depend on
 * the device: the server URLs on LocaleUtils.isJapanese, camType on whether a front camera exists,
 * camMode on the SDK level and language on the locale code. The four boolean helpers turn string
 * flags into tests, comparing with the constant first so that a null field reads as false.
 */
package jp.co.prinonix.alc_mobile.model;

import android.os.Build;

import java.util.UUID;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.CameraFeatures;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;

/**
 * 設定値（SharedPreferences "alc_setting"）の保持クラス。
 * フィールド名は SettingsStore の loadSettings / saveSetting に合わせる。
 */
public class AppSettings {
	public int flgUpdateUrl;
	public int flgForceCameraMode1;
	public String password;
	public String sendName1;
	public String sendName2;
	public String sendName3;
	public String sendName4;
	public String sendName5;
	public String sendAddr1;
	public String sendAddr2;
	public String sendAddr3;
	public String sendAddr4;
	public String sendAddr5;
	public String fromAddr;
	public String userAddr;
	public String priUrl;
	public String secUrl;
	public String tertUrl;
	public String tertSendAddr;
	public int comSpecify;
	public String sendAddr;
	public String mailerName;
	public String mailerPkg;
	public String mailerCls;
	public int sendType;
	public int camType;
	public int encYN;
	public String camMode;
	public String incamRotate;
	public String idInput;
	public String gpsGet;
	public String mobileType;
	public int securityType;
	public String cameraTextDisp;
	public String unitType;
	public String mailTextSerial;
	public String applinkLimit;
	public String mailTextLinkInfo;
	public String uuid;
	public String language;

	/**
	 * SettingsStore.loadSettings と同じ初期値（未保存のキーの値）
	 */
	public AppSettings() {
		boolean isJapanese = LocaleUtils.isJapanese();
		this.flgUpdateUrl = 0;
		this.flgForceCameraMode1 = 0;
		this.password = "12345678";
		// A lone tab trims to empty, so SelAddressActivity labels slot 1 with its address; with
		// the other addresses empty by default, only slot 1 is listed.
		this.sendName1 = "\t";
		this.sendName2 = "";
		this.sendName3 = "";
		this.sendName4 = "";
		this.sendName5 = "";
		this.sendAddr1 = "app_default@sender.example";
		this.sendAddr2 = "";
		this.sendAddr3 = "";
		this.sendAddr4 = "";
		this.sendAddr5 = "";
		this.fromAddr = "\t";
		this.userAddr = "\t";
		this.priUrl = isJapanese ? "http://mail-jp1.example/cgi-bin/mail.cgi" : "http://www1.mail-intl.example/mail.cgi";
		this.secUrl = isJapanese ? "http://mail-jp2.example/cgi-bin/mail.cgi" : "http://www2.mail-intl.example/mail.cgi";
		this.tertUrl = "";
		this.tertSendAddr = "";
		// comSpecify, sendType, camType and encYN hold R view ids, and SnapPhotoCamera2Activity
		// compares camType with R.id.RadioButtonUseOutCam to pick the lens.
		this.comSpecify = R.id.input_forced;
		this.sendAddr = "";
		this.mailerName = "\t";
		this.mailerPkg = "";
		this.mailerCls = "";
		this.sendType = R.id.RadioButtonHttp;
		// The default is the front camera when the device has one, and the rear camera otherwise.
		this.camType = CameraFeatures.hasCameraFeature() ? R.id.RadioButtonUseInCam : R.id.RadioButtonUseOutCam;
		this.encYN = R.id.RadioButtonUsePrivateEnc;
		// From Android M (API 23) on, the default is camera_mode_2.
		this.camMode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? "camera_mode_2" : "camera_mode_1";
		this.incamRotate = "auto";
		this.idInput = "y";
		this.gpsGet = "fine";
		this.mobileType = "ALC-Mobile\u2161";
		this.securityType = 1;
		this.cameraTextDisp = "y";
		this.unitType = "mg/L";
		this.mailTextSerial = "y";
		this.applinkLimit = "off";
		this.mailTextLinkInfo = "hide";
		// Each new instance draws a fresh random UUID, so this default differs on every
		// construction.
		this.uuid = UUID.randomUUID().toString();
		this.language = LocaleUtils.getLocaleCode();
	}

	/** メール本文にシリアルNoを記載する */
	public boolean isSerialDisplayEnabled() {
		// The default "y" makes this true.
		return "y".equals(mailTextSerial);
	}

	/** メール本文に連携情報を記載する */
	public boolean isLinkInfoEnabled() {
		// The default "hide" makes this false.
		return "show".equals(mailTextLinkInfo);
	}

	/** 他アプリからの起動時のみ測定可 */
	public boolean isAppLinkLimited() {
		// The default "off" makes this false.
		return "on".equals(applinkLimit);
	}

	/** 測定値の単位が mg/L */
	public boolean isUnitMgL() {
		// The default "mg/L" makes this true.
		return "mg/L".equals(unitType);
	}
}
