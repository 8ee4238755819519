/*
 * Reduces the device's default Locale to one of four codes (ja, en, zh or zh-rTW) and uses that
 * code to pick localized variants of the measurement sound resources. getLocaleCode supplies the
 * code for convertResId, isJapanese and AppEntry.matchesLocale. isMailAppInstalled separately
 * checks whether the mail app recorded in AppSettings handles mailto links.
 */
package jp.co.prinonix.alc_mobile.message;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.model.AppSettings;

public class LocaleUtils {
    private static final String logTag = SettingsStore.class.getSimpleName();

    /**
     * Takes a Japanese base resource id and returns its variant for the current locale code. It
     * returns 0 for any id without a case below, including ids that are already localized, such as
     * R.raw.sound_01_en.
     */
    public static int convertResId(int resId) {
        int countryIndex = 0;
        int convertedResId = 0;

        // 対応言語別にアルコール測定時音声ファイルを変換
        // { 日本語, 英語, 中国語, 繁体中国語 }
        int[][] resIds = {
                { R.raw.sound_01, R.raw.sound_01_en, R.raw.sound_01_zh, R.raw.sound_01_zh_rtw },
                { R.raw.sound_02, R.raw.sound_02_en, R.raw.sound_02_zh, R.raw.sound_02_zh_rtw },
                { R.raw.sound_03, R.raw.sound_03_en, R.raw.sound_03_zh, R.raw.sound_03_zh_rtw },
                { R.raw.sound_04, R.raw.sound_04_en, R.raw.sound_04_zh, R.raw.sound_04_zh_rtw },
                { R.raw.sound_05, R.raw.sound_05_en, R.raw.sound_05_zh, R.raw.sound_05_zh_rtw },
                { R.raw.sound_06, R.raw.sound_06_en, R.raw.sound_06_zh, R.raw.sound_06_zh_rtw },
                { R.raw.sound_07, R.raw.sound_07_en, R.raw.sound_07_zh, R.raw.sound_07_zh_rtw },
                { R.raw.sound_08, R.raw.sound_08_en, R.raw.sound_08_zh, R.raw.sound_08_zh_rtw },
                { R.raw.sound_09, R.raw.sound_09_en, R.raw.sound_09_zh, R.raw.sound_09_zh_rtw },
                { R.raw.sound_09_10, R.raw.sound_09_10_en, R.raw.sound_09_10_zh, R.raw.sound_09_10_zh_rtw },
                { R.raw.sound_10, R.raw.sound_10_en, R.raw.sound_10_zh, R.raw.sound_10_zh_rtw },
                { R.raw.sound_11, R.raw.sound_11_en, R.raw.sound_11_zh, R.raw.sound_11_zh_rtw },
                { R.raw.sound_12, R.raw.sound_12_en, R.raw.sound_12_zh, R.raw.sound_12_zh_rtw }
        };

        String textLocale = getLocaleCode();

        // The code ja keeps countryIndex at 0, the Japanese column.
        if (textLocale.equals("en")) {
            countryIndex = 1;
        } else if (textLocale.equals("zh")) {
            countryIndex = 2;
        } else if (textLocale.equals("zh-rTW")) {
            countryIndex = 3;
        }

        // 対象外のリソースIDは0を返す
        switch (resId) {
            case R.raw.sound_01:
                convertedResId = resIds[0][countryIndex];
                break;
            case R.raw.sound_02:
                convertedResId = resIds[1][countryIndex];
                break;
            // For example, with code "en", R.raw.sound_03 maps to resIds[2][1], which is
            // R.raw.sound_03_en.
            case R.raw.sound_03:
                convertedResId = resIds[2][countryIndex];
                break;
            case R.raw.sound_04:
                convertedResId = resIds[3][countryIndex];
                break;
            case R.raw.sound_05:
                convertedResId = resIds[4][countryIndex];
                break;
            case R.raw.sound_06:
                convertedResId = resIds[5][countryIndex];
                break;
            case R.raw.sound_07:
                convertedResId = resIds[6][countryIndex];
                break;
            case R.raw.sound_08:
                convertedResId = resIds[7][countryIndex];
                break;
            case R.raw.sound_09:
                convertedResId = resIds[8][countryIndex];
                break;
            case R.raw.sound_09_10:
                convertedResId = resIds[9][countryIndex];
                break;
            case R.raw.sound_10:
                convertedResId = resIds[10][countryIndex];
                break;
            case R.raw.sound_11:
                convertedResId = resIds[11][countryIndex];
                break;
            case R.raw.sound_12:
                convertedResId = resIds[12][countryIndex];
                break;
        }

        AppLog.logDebug(logTag, "convResId:" + convertedResId);

        return convertedResId;
    }

    public static boolean isMailAppInstalled(Context context, AppSettings appSettings) {
        PackageManager manager = context.getPackageManager();
        Intent searchIntent = new Intent();
        searchIntent.setAction(Intent.ACTION_SENDTO);
        searchIntent.setData(Uri.parse("mailto:"));
        searchIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        searchIntent.putExtra(Intent.EXTRA_TEXT, "");

        // 指定したインテントからメーラアプリを検索
        List<ResolveInfo> list = manager.queryIntentActivities(searchIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            // Both the visible label and the package name must equal the stored values. A matching
            // package with a different label still returns false, and an empty list returns false.
            if (TextUtils.equals(appSettings.mailerName, info.loadLabel(manager)) &&
                    TextUtils.equals(appSettings.mailerPkg, info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static String getLocaleCode() {
        // Any language other than ja, en or zh falls back to ja through this initial value.
        String textLocale = "ja";
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        AppLog.logDebug(logTag, "language:" + language + ", country:" + country);

        if (language.equals("ja")) {
            textLocale = "ja";
        } else if (language.equals("en")) {
            textLocale = "en";
        } else if(language.equals("zh") && (country.equals("TW") || country.equals("HK"))) {
            textLocale = "zh-rTW";
        } else if (language.equals("zh")) {
            textLocale = "zh";
        }

        AppLog.logDebug(logTag, "localeCode:" + textLocale);

        return textLocale;
    }

    /**
     * Also returns true for unsupported languages, because getLocaleCode falls back to ja.
     */
    public static boolean isJapanese() {
        boolean ret = false;

        if (getLocaleCode().equals("ja")) {
            ret = true;
        }

        return ret;
    }
}
