/*
 * Stores measurement records in one SQLite table keyed by measurement date, so each date holds at
 * most one row. createTable fixes the column order that findRecords reads back by position, and
 * saveRecord calls findRecords to choose between insert and update. onUpgrade brings version 2, 3
 * or 4 databases to version 5 by appending the missing columns, with updateTableV4ToV5 as the
 * shared last step. Any other version pair drops the table and its rows.
 */
package jp.co.prinonix.alc_mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

public class SendDataHelper extends SQLiteOpenHelper {
	private static final String tag = SendDataHelper.class.getSimpleName();
	private static String databaseName = "alc_mobile";  //DB名
	private static String tableName = "sendData";   //テーブル名
	private static String columnDate = "date";  //キーとなる列
	private static String columnId = "id";  //ID
	private static String columnVal = "val";    //測定値
	private static String columnLatitude = "latitude";  //緯度
	private static String columnLongitude = "longitude"; //経度
	private static String columnPhotoPath = "photoPath"; //画像データパス
	private static String columnMeasureNum = "measureNum";  //測定回数
	private static String columnSendType = "sendType";  //送信種別
	private static String columnSendStat = "sendStat";  //送信状態
	private static String columnSerial = "serial";  //シリアルNo
	private static String columnSentToNo = "sentToNo";  //送信先番号
    private static String columnAddress = "address";  //住所
    private static String columnUnitType = "unitType";  //単位
    private static String columnAppName = "appName";  //アプリ名
    private static String columnFlag = "flag";  //フラグ
    
	public SendDataHelper(Context context) {
		//DBコンストラクタ
		//アップグレード時はテーブル構造変更有り　VERSION更新する
		super(context, databaseName, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// テーブルの作成
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion==2 && newVersion==5) {
			// From version 2, both address and unitType are missing. They are appended in the
			// order createTable declares them, ahead of appName and flag, which updateTableV4ToV5
			// adds next.
			db.execSQL("alter table " + tableName + " add " + columnAddress + " text");
			// The default fills unitType with 'mg/L' for rows that existed before the upgrade.
			db.execSQL("alter table " + tableName + " add " + columnUnitType + " text" + " default 'mg/L'");
			updateTableV4ToV5(db);
		}
		else if (oldVersion==3 && newVersion==5) {
			db.execSQL("alter table " + tableName + " add " + columnUnitType + " text" + " default 'mg/L'");
			updateTableV4ToV5(db);
		}
		else if(oldVersion==4 && newVersion==5) {
			updateTableV4ToV5(db);
		}
		else{
			// Any other pair, for example 1 to 5, discards every stored row and rebuilds the table
			// with the current schema.
			db.execSQL("drop table "+tableName);
			createTable(db);
		}
	}

	public void createTable(SQLiteDatabase db) {
		String sqlCreateTable;
		// The column order here is the index order findRecords reads, from date at 0 to flag at
		// 14. Adding a column anywhere but the end shifts those indexes. Because date is the
		// primary key, a second insert with the same date fails.
		sqlCreateTable = new StringBuilder().append("create table " + tableName + " (")
				.append(columnDate + " datetime primary key not null,")
				.append(columnId + " text,")
				.append(columnVal + " text,")
				.append(columnLatitude + " text,")
				.append(columnLongitude + " text,")
				.append(columnPhotoPath + " text,")
				.append(columnMeasureNum + " text,")
				.append(columnSendType + " int,")
				.append(columnSendStat + " int,")
				.append(columnSerial + " text,")
				.append(columnSentToNo + " int,")
                .append(columnAddress + " text,")
                .append(columnUnitType + " text,")
                .append(columnAppName + " text,")
                .append(columnFlag + " text")
				.append(")").toString();
		db.execSQL(sqlCreateTable);
	}

	/**
	 * Returns every row when date is null, otherwise the row whose date equals the argument. When
	 * nothing matches it returns null rather than an empty array, and saveRecord relies on that.
	 */
	public MeasurementRecord[] findRecords(String date) {
		//テーブルから測定データ検索
		MeasurementRecord[] values = null;
		SQLiteDatabase db = getReadableDatabase();
		String sqlSelectAll = null;
		String[] selectionArgs = null;

		if (date == null) {
			sqlSelectAll = "select * from " + tableName;
		} else {
			// The date is bound through the ? placeholder rather than spliced into the SQL text.
			sqlSelectAll = "select * from " + tableName + " where " + columnDate + " = ?";
			selectionArgs = new String[] { date };
		}
		Cursor c = db.rawQuery(sqlSelectAll, selectionArgs);
		
		if (c.getCount() >= 1) {
			values = new MeasurementRecord[c.getCount()];
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				values[i] = new MeasurementRecord();
				// select * returns columns in table order, so these indexes hold only while the
				// table matches createTable's column order.
				values[i].date = c.getString(0);	//測定日時
				values[i].id = c.getString(1);		//ID
				values[i].val = c.getString(2);		//測定値
				values[i].latitude = c.getString(3);	//緯度
				values[i].longitude = c.getString(4);	//経度
				values[i].photoPath = c.getString(5);	//写真パス
				values[i].measureNum = c.getString(6);	//測定回数
				values[i].sendType = c.getInt(7);	    //送信種別
				values[i].sendStat = c.getInt(8);	    //送信状態
				values[i].serial = c.getString(9);	    //シリアルNo
				values[i].sentToNo = c.getInt(10);	    //送信先番号
                values[i].address = c.getString(11);	//住所
                values[i].unitType = c.getString(12);	//単位
                values[i].appName = c.getString(13);	//アプリ名
                values[i].flag = c.getString(14);	    //フラグ
				c.moveToNext();
			}
		}
		c.close();
		return values;
	}
	
	public void saveRecord(MeasurementRecord value) {
		//データベースへ測定データ保存
		SQLiteDatabase db = getWritableDatabase();
		// Looks up the date first. A hit (an array of length 1, since date is the primary key)
		// means update, and null means insert. So saving two records with the same date leaves one
		// row holding the second record's values.
		MeasurementRecord[] values = findRecords(value.date);

		ContentValues cv;
		cv = new ContentValues();
		cv.put(columnDate, value.date);
		cv.put(columnId, value.id);  // ID
		cv.put(columnVal, value.val);
		cv.put(columnLatitude, value.latitude);  //緯度
		cv.put(columnLongitude, value.longitude);  //経度
		cv.put(columnPhotoPath, value.photoPath);  //画像データパス
		cv.put(columnMeasureNum, value.measureNum);  //測定回数
		cv.put(columnSendType, value.sendType);  //送信種別
		cv.put(columnSendStat, value.sendStat);  //送信状態
		cv.put(columnSerial, value.serial);  //シリアルNo
		cv.put(columnSentToNo, value.sentToNo);  //送信先番号
        cv.put(columnAddress, value.address);  //住所
        cv.put(columnUnitType, value.unitType);  //単位
        cv.put(columnAppName, value.appName);  //アプリ名
        cv.put(columnFlag, value.flag);  //フラグ
        if (values == null) {
			db.insert(tableName, null, cv);
		}
		else {
			db.update(tableName, cv, columnDate + " = ?", new String[] { String.valueOf(value.date) });
		}
	}
	
	@Override
	public void close() {
        super.close();
	}

	//Version=4からVersion=5の更新処理
    public void updateTableV4ToV5(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            StringBuilder sb = new StringBuilder();

            sb.append("alter table ")
                .append(tableName)
                .append(" add ")
                .append(columnAppName)
                .append(" text");
            db.execSQL(sb.toString());

        // Clears the builder so the second statement does not carry the first one's text.
        sb.setLength(0);

            sb.append("alter table ")
                .append(tableName)
                .append(" add ")
                .append(columnFlag)
                .append(" text");
            db.execSQL(sb.toString());

            db.setTransactionSuccessful();
        }
        catch(Exception ex) {
            AppLog.logException(tag, "updateTable_V4_V5", ex);
        }
        finally {
            db.endTransaction();
        }
    }
}
