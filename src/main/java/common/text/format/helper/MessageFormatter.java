package common.text.format.helper;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * ログ文字列の組み立て
 */
public final class MessageFormatter {

	/** prefix で始まる StringBuilder を返す */
	public static StringBuilder newBuilder(String prefix) {
		return new StringBuilder(prefix);
	}

	/** label と値をデバッグログに出力する */
	public static void logValue(String label, int value, String tag) {
		AppLog.logDebug(tag, label + value);
	}
}
