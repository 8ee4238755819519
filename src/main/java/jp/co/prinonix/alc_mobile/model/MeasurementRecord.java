/*
 * Holds one breath measurement as public fields that the history table stores, plus idStatus and
 * state, which are not stored. The constructor, clear() and load() all reset the stored fields to
 * empty strings or zero and idStatus to NOT_OTHER_APP.
 */
package jp.co.prinonix.alc_mobile.model;

/**
 * 計測情報（1回の測定）。フィールド名は SendDataHelper の列名に合わせる。
 */
public class MeasurementRecord {
	public String date;        //測定日時
	public String id;          //ID
	public String val;         //測定値
	public String latitude;    //緯度
	public String longitude;   //経度
	public String photoPath;   //画像データパス
	public String measureNum;  //測定回数
	public int sendType;       //送信種別
	public int sendStat;       //送信状態
	public String serial;      //シリアルNo
	public int sentToNo;       //送信先番号
	public String address;     //住所
	public String unitType;    //単位
	public String appName;     //アプリ名
	public String flag;        //フラグ
	public IdStatus idStatus;  //登録状態（DB対象外）
	public String state;       //状態（DB対象外）

	public MeasurementRecord() {
		clear();
	}

	/**
	 * 初期状態に戻す（通常起動）
	 */
	public void clear() {
		this.date = "";
		this.id = "";
		this.val = "";
		this.latitude = "";
		this.longitude = "";
		this.photoPath = "";
		this.measureNum = "";
		this.sendType = 0;
		this.sendStat = 0;
		this.serial = "";
		this.sentToNo = 0;
		this.address = "";
		this.unitType = "";
		this.appName = "";
		this.flag = "";
		// state is not reset, so after clear() it keeps null from construction or whatever a
		// caller last set.
		this.idStatus = IdStatus.NOT_OTHER_APP;
	}

	/**
	 * 起動時の計測情報を読み込む。保存先は無いため、前回起動の値を残さず初期状態から始める。
	 */
	public void load() {
		clear();
	}
}
