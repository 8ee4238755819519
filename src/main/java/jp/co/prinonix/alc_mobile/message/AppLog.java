/*
 * Static logging helpers that, when debugEnabled is true, send each message to logcat under the
 * tag "ALC_Mobile" and append it to a per-day text file. While the flag is false, every log method
 * returns 0 with no output. Each public log method captures the current stack so writeTraceLog can
 * stamp the line with the caller's file, line number and method. Two hex helpers format bytes for
 * such messages.
 */
package jp.co.prinonix.alc_mobile.message;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public final class AppLog {
	/**
	 * The path must end with a separator because file names are appended to it directly.
	 * setLogDirectory replaces it with no such check.
	 */
	private static String logDirectory = Environment.getExternalStorageDirectory().getPath() + "/alc_mobile/";	//SD上ログ出力先
	/**
	 * Every log method checks this first, and no method of this class changes it.
	 */
	private static boolean debugEnabled = false;	//デバッグログ有効
	private static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

	/**
	 * 例外ログ
	 * @param tag ロガータグ
	 * @param message メッセージ
	 * @param ex 例外
	 * @return 常に0
	 */
	public static int logException(String tag, String message, Throwable ex) {
		if (debugEnabled) {
			Log.e("ALC_Mobile", "[" + tag + "]: " + message, ex);
			Date now = new Date();
			// The throwable is created inside this method, so index 1 of its stack is the method
			// that called logException. writeTraceLog reads exactly that entry.
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			String tagMessage = "[" + tag + "]: " + message;
			if (tagMessage != null && !tagMessage.equals("")) {
				writeTraceLog(now, traces, tagMessage);
			}
			// After the message line, it appends the exception class name and one "\tat ..." line
			// per frame of the exception's own stack, all stamped with the caller's location.
			// Causes are not written.
			writeTraceLog(now, traces, ex.getClass().getName());
			StackTraceElement[] wordyTraces = ex.getStackTrace();
			for (int i=0; i<wordyTraces.length; i++) {
				writeTraceLog(now, traces, new StringBuilder("\tat ")
						.append(wordyTraces[i].toString())
						.toString());
			}
		}
		return 0;
	}

	/**
	 * デバッグログ
	 * @param tag ロガータグ
	 * @param message メッセージ
	 * @return 常に0
	 */
	public static int logDebug(String tag, String message) {
		if (debugEnabled) {
			Log.d("ALC_Mobile", "[" + tag + "]: " + message);
			Date now = new Date();
			// As in logException, index 1 of this stack is the code that called logDebug.
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			String tagMessage = "[" + tag + "]: " + message;
			if (tagMessage != null && !tagMessage.equals("")) {
				writeTraceLog(now, traces, tagMessage);
			}
		}
		return 0;
	}

	/**
	 * 情報ログ
	 * @param tag ロガータグ
	 * @param message メッセージ
	 * @return 常に0
	 */
	public static int logInfo(String tag, String message) {
		if (debugEnabled) {
			Log.i("ALC_Mobile", "[" + tag + "]: " + message);
			Date now = new Date();
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			String tagMessage = "[" + tag + "]: " + message;
			if (tagMessage != null && !tagMessage.equals("")) {
				writeTraceLog(now, traces, tagMessage);
			}
		}
		return 0;
	}

	/**
	 * エラーログ
	 * @param tag ロガータグ
	 * @param message メッセージ
	 * @return 常に0
	 */
	public static int logError(String tag, String message) {
		if (debugEnabled) {
			Log.e("ALC_Mobile", "[" + tag + "]: " + message);
			Date now = new Date();
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			String tagMessage = "[" + tag + "]: " + message;
			if (tagMessage != null && !tagMessage.equals("")) {
				writeTraceLog(now, traces, tagMessage);
			}
		}
		return 0;
	}

	/**
	 * 詳細ログ
	 * @param tag ロガータグ
	 * @param message メッセージ
	 * @return 常に0
	 */
	public static int logVerbose(String tag, String message) {
		if (debugEnabled) {
			Log.v("ALC_Mobile", "[" + tag + "]: " + message);
			Date now = new Date();
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			String tagMessage = "[" + tag + "]: " + message;
			if (tagMessage != null && !tagMessage.equals("")) {
				writeTraceLog(now, traces, tagMessage);
			}
		}
		return 0;
	}

	/**
	 * 警告ログ
	 * @param tag ロガータグ
	 * @param message メッセージ
	 * @return 常に0
	 */
	public static int logWarning(String tag, String message) {
		if (debugEnabled) {
			Log.w("ALC_Mobile", "[" + tag + "]: " + message);
			Date now = new Date();
			StackTraceElement[] traces = (new Throwable()).getStackTrace();
			String tagMessage = "[" + tag + "]: " + message;
			if (tagMessage != null && !tagMessage.equals("")) {
				writeTraceLog(now, traces, tagMessage);
			}
		}
		return 0;
	}

	/**
	 * ログファイル出力
	 * @param date 日付
	 * @param stackTraces スタックトレース
	 * @param tagMessage Tag付きメッセージ
	 * @return 常に0
	 */
	private static int writeTraceLog(Date date, StackTraceElement[] stackTraces, String tagMessage) {
		StringBuilder sb = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Each line holds a date and time padded to two digits, then file, line number, method and
		// message separated by tabs. Calendar.MONTH is zero-based, hence the +1.
		sb.append(cal.get(Calendar.YEAR) + "/"
				+ formatTwoDigits(cal.get(Calendar.MONTH) + 1) + "/"
				+ formatTwoDigits(cal.get(Calendar.DAY_OF_MONTH)) + " "
				+ formatTwoDigits(cal.get(Calendar.HOUR_OF_DAY)) + ":"
				+ formatTwoDigits(cal.get(Calendar.MINUTE)) + ":"
				+ formatTwoDigits(cal.get(Calendar.SECOND)) + "\t"
				+ stackTraces[1].getFileName() + "\t"
				+ stackTraces[1].getLineNumber() + "\t"
				+ stackTraces[1].getMethodName() + "\t"
				+ tagMessage + "\n");
		File logDir = new File(logDirectory);
		// mkdirs is tried only when the directory is missing. If it cannot be created, the line is
		// dropped without any error.
		boolean dirExists = logDir.exists() || logDir.mkdirs();
		if (dirExists) {
			try {
				// There is one file per day, named tracelog_ plus yyyyMMdd plus .txt. It is
				// reopened in append mode on every call, so lines from the same day accumulate in
				// call order.
				FileOutputStream fos = new FileOutputStream(logDirectory + "tracelog_"
						+ cal.get(Calendar.YEAR)
						+ formatTwoDigits(cal.get(Calendar.MONTH) + 1)
						+ formatTwoDigits(cal.get(Calendar.DAY_OF_MONTH)) + ".txt", true);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"), 8192);
				bw.append(sb.toString());
				bw.close();
			}
			catch (FileNotFoundException e) {
				// Write failures only print a stack trace, and the log call still returns 0.
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 1バイトを16進表記2文字へ変換
	 * @param b バイト
	 * @return 16進表記の文字列
	 */
	public static String byteToHex(byte b) {
		String ret = null;
		try {
			// Masking maps the signed byte to 0–255, so -1 becomes 255. Dividing by 16 and taking
			// the remainder give the high and low digit, so 171 yields "A" and "B", giving "AB".
			int dec = b & 0xFF;
			ret = Integer.toHexString(dec / 0x10).toUpperCase()
					 + Integer.toHexString(dec % 0x10).toUpperCase();
		}
		catch (Exception e) {
		}
		return ret;
	}

	/**
	 * バイト配列を空白区切りの16進表記文字列へ変換
	 * @param source バイト配列
	 * @param length 変換する最大バイト数
	 * @return 16進表記の文字列
	 */
	public static String bytesToHex(byte[] source, int length) {
		if (source == null) {
			return "";
		}
		// Converts at most length bytes and never reads past the array end. Each byte is followed
		// by a space, so {0x0A, 0xFF} with length 5 gives "0A FF ". A length of zero or less gives
		// "".
		int displaySize = source.length < length ? source.length : length;
		StringBuilder sb = new StringBuilder();
		sb.ensureCapacity(128);
		try {
			for (int i=0; i<displaySize; i++) {
				int dec = source[i] & 0xFF;
				sb.append(Integer.toHexString(dec / 0x10).toUpperCase()
						+ Integer.toHexString(dec % 0x10).toUpperCase() + " ");
			}
		}
		catch (Exception e) {
        }
        return sb.toString();
	}

	/**
	 * ログファイル出力先ディレクトリを変更
	 * @param dir パス名
	 */
	public static void setLogDirectory(String dir) {
		logDirectory = dir;
	}

	/**
	 * タイムスタンプ2桁整形
	 * @param original 整形対象
	 * @return 整形後タイムスタンプ
	 */
	private static String formatTwoDigits(int original) {
		// Pads single digits with a leading zero, so 7 becomes "07". Values of 100 or more keep
		// all their digits.
		return twoDigitFormat.format(original);
	}
}
