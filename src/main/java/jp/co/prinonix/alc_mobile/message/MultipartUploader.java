/*
 * Sends one HTTP POST whose body is the header text, the raw body bytes and the footer text, in
 * that order, and keeps the response text for getResponse. disconnect can cancel an upload while
 * send runs. send checks the cancelled flag between connecting, writing and reading.
 */
package jp.co.prinonix.alc_mobile.message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MultipartUploader {
	private String url;
	private String header;
	private String footer;
	private byte[] body;
	private String charset;
	private URLConnection connection = null;
	private String response = "";
	private boolean cancelled = false;
	
	/**
	 * マルチパート生成
	 * @param url 送信先URL
	 * @param header ヘッダ
	 * @param footer フッタ
	 * @param body ボディ
	 * @param charset 文字セット
	 */
	public MultipartUploader(String url, String header, String footer, byte[] body, String charset) {
		this.url = url;
		this.header = header;
		this.footer= footer;
		this.body = body;
		this.charset = charset;
	}
	
	/**
	 * マルチパート送信中断
	 */
	public void disconnect() {
		if (connection != null) {
			((HttpURLConnection)connection).disconnect();
		}
		cancelled = true;
	}
		
	/**
	 * レスポンスを取得
	 * @return レスポンス
	 */
	public String getResponse() {
		return response;
	}
	
	/**
	 * マルチパート送信
	 */
	public void send() {
		response = "";
		// The flag is cleared at the start, so a disconnect called before send does not stop the
		// next upload.
		cancelled = false;
		try {
			// マルチパートの生成
			connection = new URL(url).openConnection();
			// The boundary is the literal word boundary, so the caller's header and footer must
			// delimit the parts with it. charset both labels the request and encodes the header
			// and footer.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=boundary; charset=\""+charset+"\"");
			((HttpURLConnection)connection).setRequestMethod("POST");
			connection.setDoOutput(true);
			if (cancelled) return;
			connection.connect();
			if (cancelled) {
				((HttpURLConnection)connection).disconnect();
				return;
			}
			OutputStream output = connection.getOutputStream();
			output.write(header.getBytes(charset));
			output.write(body);
			output.write(footer.getBytes(charset));
			output.close();
			if (cancelled) {
				((HttpURLConnection)connection).disconnect();
				return;
			}
			// レスポンス文字列取得
			InputStream input = connection.getInputStream();
			InputStreamReader reader = new InputStreamReader(input);
			BufferedReader br = new BufferedReader(reader);
			StringBuffer buf = new StringBuffer();
			String text = "";
			while ((text = br.readLine()) != null) {
				buf.append(text);
			}
			response = buf.toString();
			((HttpURLConnection)connection).getResponseCode();
		}
		catch (Exception e) {
			try {
				// エラー応答は読み捨てる
				((HttpURLConnection)connection).getResponseCode();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(((HttpURLConnection)connection).getErrorStream()));
				StringBuffer buf = new StringBuffer();
				String text = "";
				while ((text = br.readLine()) != null) {
					buf.append(text);
				}
			}
			catch (Exception e2) {
			}
		}
		finally {
			// Releases the connection on every path, including after a cancel.
			if (connection != null) {
				((HttpURLConnection)connection).disconnect();
			}
		}
	}
}
