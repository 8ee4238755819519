/*
 * Prepares the app at launch: it sets the log directory, loads and then re-saves the settings, and
 * loads the measurement record. On API level R or higher it moves alc_setting.xml from the old
 * alc_mobile folder into the current storage directory. When the app is started by a VIEW intent
 * with the alc-mobile scheme, the URL's query parameters are copied into the record. The start
 * screen then opens with true.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.message.DirectoryCreator;
import jp.co.prinonix.alc_mobile.model.IdStatus;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

/**
 * 起動時の初期化を行い、開始画面を開くActivity
 */
public class ALC_MobileActivity extends BaseActivity
{

	@Override
  public void onCreate( Bundle savedInstanceState )
	{
    super.onCreate( savedInstanceState );
    //------------------------
    //ログ出力先の設定
    String outputPath = getExternalStorageDirPath();
    AppLog.setLogDirectory(outputPath);
    //------------------------
		// 設定ファイルの読み込み
    loadSettings();
    //設定ファイルを保存
    saveAllSettings();
    //------------------------
    // 計測情報の読み込み
    MeasurementRecord record = getConnectionInfo();
    record.load();
    //------------------------
    //設定ファイル(alc_setting.xml)を旧フォルダからコピーし、元のファイルを削除
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) {
      String section0Path = Environment.getExternalStorageDirectory()+"/alc_mobile/";
      String section1Path = getExternalStorageDirPath();
      DirectoryCreator dc = new DirectoryCreator();
      String filename = section0Path + "alc_setting.xml";
      // section1Path is joined directly to the file name, so it must end with a separator.
      if( new File( filename ).exists() && section1Path != null ) {
        dc.createDirectory( section1Path );
        String destFilename = section1Path + "alc_setting.xml";
        String writeString = "";
        try ( BufferedReader in = new BufferedReader( new FileReader(filename) ) )
        {
          while ( in.ready() )
          {
            // Every line is rejoined with "\n", so the copy always ends with a newline and any
            // original line endings become \n.
            writeString += in.readLine() + "\n";
          }
          in.close();
          try ( BufferedWriter writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( destFilename ), "UTF-8" ) ) )
          {
            writer.write( writeString );
            writer.flush();
            writer.close();
          }
          // The old file is deleted only after the write block finishes; any IOException skips the
          // delete and is ignored, leaving the old file in place.
          new File( filename ).delete();
        }
        catch ( IOException e )
        {
          // nop
        }
      }
    }
    //------------------------
    // URLスキーム(alc-mobile)から起動された場合
    Intent intent = getIntent();
    // TextUtils.equals treats null and a non-null string as unequal, so an intent with no action
    // or no scheme counts as a normal launch.
    if ( TextUtils.equals( Intent.ACTION_VIEW, intent.getAction() ) && TextUtils.equals( intent.getScheme(), "alc-mobile") )
    {
      //nop
    } else
    {
      // 通常起動なら何もしない
      intent = null;
    }
    //------------------------
    // 起動URLのパラメータを取得
    if ( intent != null )
    {
      Uri u = intent.getData();
      if ( u != null )
      {
        record.id = u.getQueryParameter( "id" );
        record.appName = u.getQueryParameter( "appName" );
        record.flag = u.getQueryParameter( "flag" );
        if ( TextUtils.isEmpty( record.id ) )
        {
          record.idStatus = IdStatus.NO_ID;
        } else
        {
          record.idStatus = IdStatus.HAS_ID;
        }
      }
    }
    //------------------------
    openStartScreen( true );
  }
}
