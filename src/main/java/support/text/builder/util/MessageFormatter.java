package support.text.builder.util;

/**
 * ログ文字列の組み立て
 */
public final class MessageFormatter {

	/** prefix で始まる StringBuilder を返す */
	public static StringBuilder create(String prefix) {
		return new StringBuilder(prefix);
	}
}
