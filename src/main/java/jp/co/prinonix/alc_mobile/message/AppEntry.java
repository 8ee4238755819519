/*
 * Holds one page of a paged message with its locale code, tag, version and text. It answers
 * whether this is the last page and whether its tag and locale match the caller's.
 */
package jp.co.prinonix.alc_mobile.message;

import android.text.TextUtils;

public class AppEntry {
	private int pageCount;            // ページ数
	private int pageNumber;           // ページ番号
	private String localeCode;        // 言語コード
	private String tag;               // タグ
	private int version;              // バージョン
	private String body;              // 本文
	
	public AppEntry(int pageCount, int pageNumber, String localeCode, String tag, int version, String body) {
		this.pageCount = 0;
		this.pageNumber = 0;
		this.pageCount = pageCount;
		this.pageNumber = pageNumber;
		this.localeCode = localeCode;
		this.tag = tag;
		this.version = version;
		this.body = body;
	}

	public String getBody() {
		return body;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}
	
	public String getTag() {
		return tag;
	}
	
	public int getPageCount() {
		return pageCount;
	}
	
	public int getVersion() {
		return version;
	}

	/**
	 * 最終ページチェック
	 * @return true:ページ数とページ番号が1以上かつ一致
	 */
	public boolean isLastPage() {
		// Pages count from 1, so page 3 of 3 is the last page while 0 of 0 is not.
		if (pageCount < 1) return false;
		if (pageNumber < 1) return false;
		return pageCount == pageNumber;
	}
	
	/**
	 * タグチェック
	 * @param targetTag タグ
	 * @return true:タグが空の場合は自身のタグがalc-mobileを含む場合。タグが指定された場合は一致。
	 */
	public boolean matchesTag(String targetTag) {
		// Null or empty means any tag that contains "alc-mobile".
		if (TextUtils.isEmpty(targetTag)) {
			// With an empty target, only entries whose own tag contains "alc-mobile" match. The
			// entry's tag must be non-null here.
			return tag.contains("alc-mobile");
		}
		return TextUtils.equals(targetTag, tag);
	}
	
	/**
	 * 言語コードチェック。現在動作中のアプリケーションと同じ言語コードなら一致。
	 * @return true:現在動作中のアプリと同じ言語コードなら一致
	 */
	public boolean matchesLocale() {
		// Compares against getLocaleCode, so the entry's code must be ja, en, zh or zh-rTW to ever
		// match.
		return TextUtils.equals(LocaleUtils.getLocaleCode(), localeCode);
	}
}
