package jp.co.prinonix.alc_mobile.message;

import java.io.File;

/**
 * ディレクトリ作成ヘルパー
 */
public class DirectoryCreator {

	/**
	 * ディレクトリが無ければ作成する
	 * @param path ディレクトリのパス
	 * @return ディレクトリが存在すればtrue
	 */
	public boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.exists() || dir.mkdirs();
	}
}
