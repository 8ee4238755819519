package b.a.a.a;

/**
 * 文字列の組み立て
 */
public final class a_2 {

	/** prefix で始まる StringBuilder を返す */
	public static StringBuilder c(String prefix) {
		return new StringBuilder(prefix);
	}
}
