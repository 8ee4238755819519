package jp.co.prinonix.alc_mobile.message;

import android.text.TextUtils;

public class AppEntry {
	private int majorVersion;         // メジャー・バージョン
	private int minorVersion;         // マイナー・バージョン
	private String localeCode;        // 言語コード
	private String packageName;       // パッケージ名
	private int code;                 // リビジョンコード
	private String label;             // アプリケーション名
	
	public AppEntry(int majorVersion, int minorVersion, String localeCode, String packageName, int code, String label) {
		this.majorVersion = 0;
		this.minorVersion = 0;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.localeCode = localeCode;
		this.packageName = packageName;
		this.code = code;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	public int getMinorVersion() {
		return minorVersion;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public int getMajorVersion() {
		return majorVersion;
	}
	
	public int getCode() {
		return code;
	}

	/**
	 * バージョンチェック
	 * @return true:両バージョンが1以上かつ一致
	 */
	public boolean isVersionMatched() {
		// Both must be at least 1 and equal. For example, 2/2 matches, while 0/0 and 1/2 do not.
		if (majorVersion < 1) return false;
		if (minorVersion < 1) return false;
		return majorVersion == minorVersion;
	}
	
	/**
	 * パッケージ名チェック
	 * @param targetPackageName パッケージ名
	 * @return true:パッケージ名が空の場合は自身のパッケージ名がalc-mobileを含む場合。パッケージ名が指定された場合は一致。
	 */
	public boolean matchesPackage(String targetPackageName) {
		// Null or empty means any package whose name contains "alc-mobile".
		if (TextUtils.isEmpty(targetPackageName)) {
			return packageName.contains("alc-mobile");
		}
		return TextUtils.equals(targetPackageName, packageName);
	}
	
	/**
	 * 言語コードチェック。現在動作中のアプリケーションと同じ言語コードなら一致。
	 * @return true:現在動作中のアプリと同じ言語コードなら一致
	 */
	public boolean matchesLocale() {
		// Compared with the locale code at call time, so the result follows the device language.
		return TextUtils.equals(LocaleUtils.getLocaleCode(), localeCode);
	}
}
