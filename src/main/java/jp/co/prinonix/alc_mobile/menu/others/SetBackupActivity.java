/*
 * Backs up the app's settings to an XML file on external storage and restores them from it. A pair
 * of radio buttons picks the direction, and the decision button carries it out. hasSettingsFile
 * sets the storage directory in settingsDir, creates that directory and reports whether the backup
 * file exists. onCreate calls it, so the read option starts disabled when there is nothing to
 * read, and onClick later builds the file path from the same field. Writing serializes the stored
 * settings element by element. Reading walks the file with a pull parser into a fresh AppSettings
 * and saves it, and each outcome is reported through one of four dialogs.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.message.CameraFeatures;
import jp.co.prinonix.alc_mobile.message.DirectoryCreator;
import jp.co.prinonix.alc_mobile.message.SettingsStore;
import jp.co.prinonix.alc_mobile.model.AppSettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Works on state inherited from BaseActivity: settings holds the values in use and app carries
 * deviceSettings. logTag and currentId are assigned in onCreate.
 */
public class SetBackupActivity extends BaseActivity implements View.OnClickListener {
	// ログタグ
	private static final String TAG = SetBackupActivity.class.getSimpleName();
	
	
    /**
     * Replaced by a new instance on every hasSettingsFile call and only used there to create the
     * backup directory.
     */
    private DirectoryCreator fileHelper = null;
    /**
     * Joined directly with the file name, so it must end with a separator, as the fixed path does.
     * It stays empty until hasSettingsFile runs, which onCreate makes sure of before any click.
     */
    private String settingsDir = "";
    /**
     * Chooses between writing a backup and reading one; onCreate preselects writing.
     */
    private RadioGroup backupModeGroup;
    
    /**
     * Returns true only if alc_setting.xml exists in the chosen directory. As a side effect it
     * refreshes settingsDir and creates the directory, which the decision button depends on. It is
     * called from onCreate before any button can be pressed, and again after a successful write.
     */
    public boolean hasSettingsFile() {
    	File file;
    	
        // 物理メモリまたはSDカードのパスを取得
    	if( Build.MODEL.equals("SC-02C") || Build.MODEL.equals("SC-01C") || Build.MODEL.equals("Nexus S") ||
    		Build.MODEL.equals("SC-02B") ){
    		// A short fixed list of device models gets a set path on the external card; every
    		// other model uses the path from getExternalStorageDirPath.
    		settingsDir = "/mnt/sdcard/external_sd/alc_mobile/";
    	}
    	else {
    		settingsDir = getExternalStorageDirPath();
    	}
    	
    	fileHelper = new DirectoryCreator();
    	
    	// パス文字列のセット
    	fileHelper.createDirectory( settingsDir );
        // ファイルハンドラの生成
        file = new File( settingsDir + "alc_setting.xml" );
        
    	// The result only decides whether the read radio button is enabled; callers do not use it
    	// to block writing.
    	return file.exists();
    }
    
	/**
	 * Androidシステムからのイベントにより呼ばれるメソッドです。<br>
	 * 主に、各ボタンを押した場合のイベントです。<br>
	 * <p>
	 * @param v 画面の部品
	 */
	public void onClick( View v ) {
		// The back button closes the screen without changing any settings. The decision button
		// acts on whichever radio button is checked.
		switch( v.getId() ) {
		case R.id.ButtonBack:
			// 前画面に戻る
			finish(); 
			break;
		case R.id.ButtonDecision:
	        boolean result = true;
	        // Both branches use this same path, which relies on hasSettingsFile having set
	        // settingsDir first.
	        String filename = settingsDir + "alc_setting.xml";
	        // 設定保存クラスのインスタンス化
	        SettingsStore store = new SettingsStore( this );
	        
	        // ラジオボタンの状態を取得
	        switch( backupModeGroup.getCheckedRadioButtonId() ) {
	        // The write branch takes its values from the SettingsStore through loadSettings, not
	        // from this activity's in-memory settings field.
	        case R.id.RadioButtonWrtie: {
	            AppSettings settings = store.loadSettings();

		        // インスタンスのセット
				final XmlSerializer serializer = Xml.newSerializer();

	        	// The outer catch takes every failure, including a file that cannot be opened and
	        	// serializer errors that are not IOExceptions. Each failure leaves result false,
	        	// which leads to write-error dialog 2.
	        	try {
	        		// 設定ファイルを書き込み用にオープンする
					FileOutputStream out = new FileOutputStream( filename );

					// Restore matches elements by name, so their order here does not matter. Each
					// name, though, must match a branch in the read loop exactly, or that value is
					// lost on restore.
					try {
						// 出力をセット
						serializer.setOutput( out, "UTF-8" );
						// ファイルの先頭であることを出力
						serializer.startDocument( "UTF-8", Boolean.TRUE );

						// Root element; the reader has no branch for SETTING and passes over it.
						serializer.startTag( "", "SETTING" );
							// SET_PASSWORD
							serializer.startTag( "", "SET_PASSWORD" );
								// A string field becomes the element text. An empty string gives
								// an empty element, which nextText reads back as an empty string.
								serializer.text( settings.password );
							serializer.endTag( "", "SET_PASSWORD" );	
							// SET_SEND_NAME1
							serializer.startTag( "", "SET_SEND_NAME1" );
								serializer.text( settings.sendName1 );
							serializer.endTag( "", "SET_SEND_NAME1" );	
							// SET_SEND_NAME2
							serializer.startTag( "", "SET_SEND_NAME2" );
								serializer.text( settings.sendName2 );
							serializer.endTag( "", "SET_SEND_NAME2" );	
							// SET_SEND_NAME3
							serializer.startTag( "", "SET_SEND_NAME3" );
								serializer.text( settings.sendName3 );
							serializer.endTag( "", "SET_SEND_NAME3" );
							// SET_SEND_NAME4
							serializer.startTag( "", "SET_SEND_NAME4" );
								serializer.text( settings.sendName4 );
							serializer.endTag( "", "SET_SEND_NAME4" );
							// SET_SEND_NAME5
							serializer.startTag( "", "SET_SEND_NAME5" );
								serializer.text( settings.sendName5 );
							serializer.endTag( "", "SET_SEND_NAME5" );
							// SET_SEND_ADDR1
							serializer.startTag( "", "SET_SEND_ADDR1" );
								serializer.text( settings.sendAddr1 );
							serializer.endTag( "", "SET_SEND_ADDR1" );
							// SET_SEND_ADDR2
							serializer.startTag( "", "SET_SEND_ADDR2" );
								serializer.text( settings.sendAddr2 );
							serializer.endTag( "", "SET_SEND_ADDR2" );
							// SET_SEND_ADDR3
							serializer.startTag( "", "SET_SEND_ADDR3" );
								serializer.text( settings.sendAddr3 );
							serializer.endTag( "", "SET_SEND_ADDR3" );
							// SET_SEND_ADDR4
							serializer.startTag( "", "SET_SEND_ADDR4" );
								serializer.text( settings.sendAddr4 );
							serializer.endTag( "", "SET_SEND_ADDR4" );
							// SET_SEND_ADDR5
							serializer.startTag( "", "SET_SEND_ADDR5" );
								serializer.text( settings.sendAddr5 );
							serializer.endTag( "", "SET_SEND_ADDR5" );
							// FROM Address
							serializer.startTag( "", "SET_FROM_ADDR" );
								serializer.text( settings.fromAddr );
							serializer.endTag( "", "SET_FROM_ADDR" );
							// SubScriber Address
							serializer.startTag( "", "SET_USER_ADDR" );
								serializer.text( settings.userAddr );
							serializer.endTag( "", "SET_USER_ADDR" );
							// PRI_URL
							serializer.startTag( "", "PRI_URL" );
								serializer.text( settings.priUrl );
							serializer.endTag( "", "PRI_URL" );
							// SEC_URL
							serializer.startTag( "", "SEC_URL" );
								serializer.text( settings.secUrl );
							serializer.endTag( "", "SEC_URL" );
							// TERT_URL
							serializer.startTag( "", "TERT_URL" );
								serializer.text( settings.tertUrl );
							serializer.endTag( "", "TERT_URL" );
							// TERT_SEND_ADDR
							serializer.startTag( "", "TERT_SEND_ADDR" );
								serializer.text( settings.tertSendAddr );
							serializer.endTag( "", "TERT_SEND_ADDR" );
							// SET_COM_SPECIFY
							serializer.startTag( "", "SET_COM_SPECIFY" );
								// Integer fields are written as decimal text and read back with
								// Integer.parseInt; for example, comSpecify 2 is stored as "2".
								// Changing the conversion on one side only breaks restore.
								serializer.text( Integer.toString( settings.comSpecify ) );
							serializer.endTag( "", "SET_COM_SPECIFY" );
							// SET_SEND_ADDR
							serializer.startTag( "", "SET_SEND_ADDR" );
								serializer.text( settings.sendAddr );
							serializer.endTag( "", "SET_SEND_ADDR" );
							// SET_MAILER_NAME
							serializer.startTag( "", "SET_MAILER_NAME" );
								serializer.text( settings.mailerName );
							serializer.endTag( "", "SET_MAILER_NAME" );
							// SET_MAILER_PKG
							serializer.startTag( "", "SET_MAILER_PKG" );
								serializer.text( settings.mailerPkg );
							serializer.endTag( "", "SET_MAILER_PKG" );
							// SET_MAILER_CLS
							serializer.startTag( "", "SET_MAILER_CLS" );
								serializer.text( settings.mailerCls );
							serializer.endTag( "", "SET_MAILER_CLS" );
							// SET_SEND_TYPE
							serializer.startTag( "", "SET_SEND_TYPE" );
								serializer.text( Integer.toString( settings.sendType ) );
							serializer.endTag( "", "SET_SEND_TYPE" );
							// SET_CAM_TYPE
							serializer.startTag( "", "SET_CAM_TYPE" );
								serializer.text( Integer.toString( settings.camType ) );
							serializer.endTag( "", "SET_CAM_TYPE" );
							// SET_ENC_Y_N
							serializer.startTag( "", "SET_ENC_Y_N" );
								serializer.text( Integer.toString( settings.encYN ) );
							serializer.endTag( "", "SET_ENC_Y_N" );
							// SET_INCAM_ROTATE
							serializer.startTag( "", "SET_INCAM_ROTATE" );
								// incamRotate, camMode and the other fields below that are not
								// converted are written as their string value unchanged.
								serializer.text( settings.incamRotate );
							serializer.endTag( "", "SET_INCAM_ROTATE" );
							// SET_CAM_MODE
							serializer.startTag( "", "SET_CAM_MODE" );
								serializer.text( settings.camMode );
							serializer.endTag( "", "SET_CAM_MODE" );
							// SET_ID_INPUT
							serializer.startTag( "", "SET_ID_INPUT" );
								serializer.text( settings.idInput );
							serializer.endTag( "", "SET_ID_INPUT" );
							// SET_GPS_GET
							serializer.startTag( "", "SET_GPS_GET" );
								serializer.text( settings.gpsGet );
							serializer.endTag( "", "SET_GPS_GET" );
							// SET_MOBILE_TYPE
							serializer.startTag( "", "SET_MOBILE_TYPE" );
								serializer.text( settings.mobileType );
							serializer.endTag( "", "SET_MOBILE_TYPE" );
							// SET_SECURITY_TYPE
							serializer.startTag( "", "SET_SECURITY_TYPE" );
								serializer.text( Integer.toString( settings.securityType ) );
							serializer.endTag( "", "SET_SECURITY_TYPE" );
							// SET_CAMERA_TEXT_DISP
							serializer.startTag( "", "SET_CAMERA_TEXT_DISP" );
								serializer.text( settings.cameraTextDisp );
							serializer.endTag( "", "SET_CAMERA_TEXT_DISP" );
							// SET_MAIL_TEXT_SERIAL
							serializer.startTag( "", "SET_MAIL_TEXT_SERIAL" );
								serializer.text( settings.mailTextSerial );
							serializer.endTag( "", "SET_MAIL_TEXT_SERIAL" );
							// SET_APPLINK_LIMIT
							serializer.startTag( "", "SET_APPLINK_LIMIT" );
								serializer.text( settings.applinkLimit );
							serializer.endTag( "", "SET_APPLINK_LIMIT" );
							// SET_MAIL_TEXT_LINK_INFO
							serializer.startTag( "", "SET_MAIL_TEXT_LINK_INFO" );
								serializer.text( settings.mailTextLinkInfo );
							serializer.endTag( "", "SET_MAIL_TEXT_LINK_INFO" );
							// SET_UNIT_TYPE
							serializer.startTag( "", "SET_UNIT_TYPE" );
								serializer.text( settings.unitType );
							serializer.endTag( "", "SET_UNIT_TYPE" );
							// SET_LANGUAGE
							serializer.startTag( "", "SET_LANGUAGE" );
								serializer.text( settings.language );
							// SET_LANGUAGE is the last element. uuid, flgUpdateUrl and
							// flgForceCameraMode1 are never written, so restore has to supply them
							// itself.
							serializer.endTag( "", "SET_LANGUAGE" );
						// SETTINGの終端
						serializer.endTag( "", "SETTING" );

						// ドキュメント終了
						serializer.endDocument();
						// バッファ吐き出し
						serializer.flush();
						// 閉じる
						out.close();
					}
					catch( IOException e ) {
						// Any IOException from the serializer calls ends the write here. The
						// finally block still closes the stream before the dialog choice below.
						result = false;
					}
					finally {
						// 途中で失敗しても閉じる
						out.close();
					}

				} catch( Exception e ) {
					// ファイル書き込みエラー
					result = false;
				}
	        	
	        	// ダイアログ表示
	    		if( result == true ) {
	    			// ダイアログ削除
	    			removeDialog( 0 );
	    			// ダイアログ表示
	    			showDialog( 0 );
	    			// After a successful write the file exists, so the read option that onCreate
	    			// may have disabled is enabled again and turned back to black text. The call
	    			// also recomputes settingsDir.
	    			if( hasSettingsFile() ) {
	    				RadioButton rb = (RadioButton)findViewById( R.id.RadioButtonRead );
	    				rb.setEnabled( true );
	    				// ラジオボタンの文字色を黒にする
	    				rb.setTextColor( ContextCompat.getColor( this, R.color.BLACK ) );
	    			}
	    		}
	    		else {
	    			// ダイアログ削除
	    			removeDialog( 2 );
	    			// ダイアログ表示
	    			showDialog( 2 );
	    		}
	    		
	    		// Returning here keeps the write branch from falling through into the read code
	    		// under default.
	    		return;
	        }
	            
	        // The read branch is reached for any checked id other than the write button, including
	        // the read button. Parsing starts from a new AppSettings, so any element missing from
	        // the file keeps that class's default value rather than the current one.
	        default:
	        	// デフォルトの設定をもとに保存する
	            AppSettings settings = new AppSettings();
	        	
	        	XmlPullParser parser = Xml.newPullParser();
	        	
	            try {
	    			// A missing file throws here and is caught by the outer catch. Read-error
	    			// dialog 3 is shown and nothing is saved.
	    			FileInputStream in = new FileInputStream( filename );

	    			try {
	    				// Decoding is fixed to UTF-8, the encoding the write branch declares.
	    				parser.setInput( in, "UTF-8" );
	    				// 読み込むファイルの先頭に移動
	    				int eventType = parser.getEventType();

	    				// Only START_TAG events are examined. For a known name, nextText reads the
	    				// text and leaves the parser on the matching end tag, and next() then
	    				// moves past it.
	    				while( eventType != XmlPullParser.END_DOCUMENT ) {
	    					switch( eventType ) {
	    					case XmlPullParser.START_TAG:
	    						// SET_PASSWORD
	    						if( parser.getName().equals( "SET_PASSWORD" ) ) {
	    							settings.password = parser.nextText();
	    						}
	    						// SET_SEND_NAME1
	    						else if( parser.getName().equals( "SET_SEND_NAME1" ) ) {
	    							settings.sendName1 = parser.nextText();
	    						}
	    						// SET_SEND_NAME2
	    						else if( parser.getName().equals( "SET_SEND_NAME2" ) ) {
	    							settings.sendName2 = parser.nextText();
	    						}
	    						// SET_SEND_NAME3
	    						else if( parser.getName().equals( "SET_SEND_NAME3" ) ) {
	    							settings.sendName3 = parser.nextText();
	    						}
	    						// SET_SEND_NAME4
	    						else if( parser.getName().equals( "SET_SEND_NAME4" ) ) {
	    							settings.sendName4 = parser.nextText();
	    						}
	    						// SET_SEND_NAME5
	    						else if( parser.getName().equals( "SET_SEND_NAME5" ) ) {
	    							settings.sendName5 = parser.nextText();
	    						}
	    						// SET_SEND_ADDR1
	    						else if( parser.getName().equals( "SET_SEND_ADDR1" ) ) {
	    							settings.sendAddr1 = parser.nextText();
	    						}
	    						// SET_SEND_ADDR2
	    						else if( parser.getName().equals( "SET_SEND_ADDR2" ) ) {
	    							settings.sendAddr2 = parser.nextText();
	    						}
	    						// SET_SEND_ADDR3
	    						else if( parser.getName().equals( "SET_SEND_ADDR3" ) ) {
	    							settings.sendAddr3 = parser.nextText();
	    						}
	    						// SET_SEND_ADDR4
	    						else if( parser.getName().equals( "SET_SEND_ADDR4" ) ) {
	    							settings.sendAddr4 = parser.nextText();
	    						}
	    						// SET_SEND_ADDR5
	    						else if( parser.getName().equals( "SET_SEND_ADDR5" ) ) {
	    							settings.sendAddr5 = parser.nextText();
	    						}
	    						// FromAddress
	    						else if( parser.getName().equals( "SET_FROM_ADDR" ) ) {
	    							settings.fromAddr = parser.nextText();
	    						}
	    						// SubScriber Address
	    						else if( parser.getName().equals( "SET_USER_ADDR" ) ) {
	    							settings.userAddr = parser.nextText();
	    						}
	    						// PRI_URL
	    						else if( parser.getName().equals( "PRI_URL" ) ) {
	    							settings.priUrl = parser.nextText();
	    						}
	    						// SEC_URL
	    						else if( parser.getName().equals( "SEC_URL" ) ) {
	    							settings.secUrl = parser.nextText();
	    						}
	    						// TERT_URL
	    						else if( parser.getName().equals( "TERT_URL" ) ) {
	    							settings.tertUrl = parser.nextText();
	    						}
	    						// TERT_SEND_ADDR
	    						else if( parser.getName().equals( "TERT_SEND_ADDR" ) ) {
	    							settings.tertSendAddr = parser.nextText();
	    						}
	    						// SET_COM_SPECIFY
	    						else if( parser.getName().equals( "SET_COM_SPECIFY" ) ) {
	    							// A non-numeric value makes parseInt throw, and the inner
	    							// catch turns that into a failed read. Values collected so far
	    							// are discarded and nothing is saved.
	    							settings.comSpecify = Integer.parseInt( parser.nextText() );
	    						}
	    						// SET_SEND_ADDR
	    						else if( parser.getName().equals( "SET_SEND_ADDR" ) ) {
	    							settings.sendAddr = parser.nextText();
	    						}
	    						// SET_MAILER_NAME
	    						else if( parser.getName().equals( "SET_MAILER_NAME" ) ) {
	    							settings.mailerName = parser.nextText();
	    						}
	    						// SET_MAILER_PKG
	    						else if( parser.getName().equals( "SET_MAILER_PKG" ) ) {
	    							settings.mailerPkg = parser.nextText();
	    						}
	    						// SET_MAILER_CLS
	    						else if( parser.getName().equals( "SET_MAILER_CLS" ) ) {
	    							settings.mailerCls = parser.nextText();
	    						}
	    						// SET_SEND_TYPE
	    						else if( parser.getName().equals( "SET_SEND_TYPE" ) ) {
	    							settings.sendType = Integer.parseInt( parser.nextText() );
	    						}
	    						// SET_CAM_TYPE
	    						else if( parser.getName().equals( "SET_CAM_TYPE" ) ) {
	    							settings.camType = Integer.parseInt( parser.nextText() );
	    						}
	    						// SET_ENC_Y_N
	    						else if( parser.getName().equals( "SET_ENC_Y_N" ) ) {
	    							settings.encYN = Integer.parseInt( parser.nextText() );
	    						}
	    						// SET_INCAM_ROTATE
	    						else if( parser.getName().equals( "SET_INCAM_ROTATE" ) ) {
	    							settings.incamRotate = parser.nextText();
	    						}
	    						// SET_CAM_MODE
	    						else if( parser.getName().equals( "SET_CAM_MODE" ) ) {
	    							settings.camMode = parser.nextText();
	    						}
	    						// SET_ID_INPUT
	    						else if( parser.getName().equals( "SET_ID_INPUT" ) ) {
	    							settings.idInput = parser.nextText();
	    						}
	    						// SET_GPS_GET
	    						else if( parser.getName().equals( "SET_GPS_GET" ) ) {
	    							settings.gpsGet = parser.nextText();
	    						}
	    						// SET_MOBILE_TYPE
	    						else if( parser.getName().equals( "SET_MOBILE_TYPE" ) ) {
	    							settings.mobileType = parser.nextText();
	    						}
	    						// SET_SECURITY_TYPE
	    						else if( parser.getName().equals( "SET_SECURITY_TYPE" ) ) {
	    							settings.securityType = Integer.parseInt( parser.nextText() );
	    						}
	    						// SET_CAMERA_TEXT_DISP
	    						else if( parser.getName().equals( "SET_CAMERA_TEXT_DISP" ) ) {
	    							settings.cameraTextDisp = parser.nextText();
	    						}
	    						// SET_MAIL_TEXT_SERIAL
	    						else if( parser.getName().equals( "SET_MAIL_TEXT_SERIAL" ) ) {
	    							settings.mailTextSerial = parser.nextText();
	    						}
	    						// SET_APPLINK_LIMIT
	    						else if( parser.getName().equals( "SET_APPLINK_LIMIT" ) ) {
	    							settings.applinkLimit = parser.nextText();
	    						}
	    						// SET_MAIL_TEXT_LINK_INFO
	    						else if( parser.getName().equals( "SET_MAIL_TEXT_LINK_INFO" ) ) {
	    							settings.mailTextLinkInfo = parser.nextText();
	    						}
	    						// SET_UNIT_TYPE
	    						else if( parser.getName().equals( "SET_UNIT_TYPE" ) ) {
	    							settings.unitType = parser.nextText();
	    						}
	    						// SET_LANGUAGE
	    						else if( parser.getName().equals( "SET_LANGUAGE" ) ) {
	    							settings.language = parser.nextText();
	    						}
	    						// Text, end-tag and other events skip straight to next().
	    						break;
	    					}

	    					eventType = parser.next();
	    				}

	    			}
	    			catch( Exception e ) {
	    				// 解析エラー
	    				result = false;
	    			}
	    			finally {
	    				// Runs after a clean parse and after a parse error alike, before the
	    				// result check below.
	    				in.close();
	    			}

	    		} catch( Exception e ) {
	    			// 読み込みエラー
	    			result = false;
	    		}
	            
	    		// Only a file that parsed completely is applied; on failure the stored settings
	    		// are left as they were. On devices where CameraFeatures reports no support,
	    		// camType becomes the outer-camera button id whatever the file held.
	    		if( result == true ) {
					// 未対応端末の場合は外カメラ（既定値）にする
					if( ! CameraFeatures.isSupported() ) settings.camType = R.id.RadioButtonUseOutCam;
					
					// 移行済みフラグは現在の値を引き継ぐ
					settings.flgUpdateUrl = this.settings.flgUpdateUrl;
					// Neither flag nor the uuid comes from the file. The device keeps its current
					// flag values, and the restored settings get a new random UUID before being
					// saved under SET_ALL.
					settings.flgForceCameraMode1 = this.settings.flgForceCameraMode1;
					
					// ランダムなUUIDを生成
					settings.uuid = UUID.randomUUID().toString();
					
		            // 設定保存
		            store.saveSetting( "SET_ALL", settings );
	    		}
	    		
	    		// 設定の再読込
	    		if( result == true ) {
		            // Reached only after a successful save. The held deviceSettings is dropped and
		            // loadSettings is called after the new values were stored, then read-success
		            // dialog 1 is shown. On failure, dialog 3 is shown and nothing was saved.
		            app.deviceSettings = null;
		            loadSettings();
	    			// ダイアログ削除
	    			removeDialog( 1 );
	    			// ダイアログ表示
	    			showDialog( 1 );
	    		}
	    		else {
	    			// ダイアログ削除
	    			removeDialog( 3 );
	    			// ダイアログ表示
	    			showDialog( 3 );
	    		}
	        	break;
	        }
			
			// Ends the decision-button case once the read branch finishes; the write branch has
			// already returned.
			break;
		}
	}
	
	/**
	 * Androidシステムからのイベントにより呼ばれるメソッドです。<br>
	 * 主に、Activityの生成・初期設定を行います。<br>
	 * <p>
	 * ロギングのためのTAGを変数logTagにセットします。
	 * また、子画面のタイトルをcurrentIdにセットします。
	 * 共通のレイアウト処理の実施後に画面固有の項目についてレイアウト処理を行います。<br>
	 * <p>
	 * @param savedInstanceState アクティビティ終了後に再開されるときに用いるオブジェクト。<br>
	 * 		  はじめて起動されるときはnullとなる。
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
        // ログ用TAGの設定
		logTag = TAG;

		super.onCreate( savedInstanceState );
		setContentView( R.layout.set_backup_layout );

		// 現在のタイトルのタイトルID
		currentId = R.string.title_set_backup;

		// OnClickListenerの登録
		setButtonClickListener( R.id.ButtonBack, this );
		// Both buttons go to onClick above.
		setButtonClickListener( R.id.ButtonDecision, this );
		
		// 参照用
		backupModeGroup = (RadioGroup)findViewById( R.id.RadioBackup );
		// Writing is preselected, so pressing the decision button without changing anything makes
		// a backup.
		backupModeGroup.check( R.id.RadioButtonWrtie );
		
		// 設定保存
		saveAllSettings();
		
		// ファイルが存在しない場合はラジオボタン(読込)を無効化する
		if( ! hasSettingsFile() ) {
			// This call is required even when the file exists, because hasSettingsFile also sets
			// settingsDir for onClick. The read button stays disabled and grey until a write
			// succeeds.
			RadioButton rb = (RadioButton)findViewById( R.id.RadioButtonRead );
			rb.setEnabled( false );
			// ラジオボタンの文字色をグレーにする
			rb.setTextColor( ContextCompat.getColor( this, R.color.LIGHT_GRAY ) );
		}
	}

	/**
	 * Androidシステムからのイベントにより呼ばれるメソッドです。<br>
	 * ハードキー押下のイベントを処理します。
	 * <p>
	 * @param event イベントのオブジェクト
	 * 
	 * @return boolean イベントが処理されたらtrue、処理されなければfalse
	 */
	public boolean dispatchKeyEvent( KeyEvent event ) {
		// バックキー押下時の処理
		if( event.getAction() == KeyEvent.ACTION_UP &&
				event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			// イベント処理の終了
			finish();

			// The hardware back key closes the screen on key release and consumes the event; every
			// other key event goes to the base class.
			return true;
		}
		else{
			return super.dispatchKeyEvent( event );
		}
	}

    /** 
     * ダイアログの生成処理を行います。
     * <p>
     * 条件分岐によりダイアログの生成を行います。
     * <p>
     * @param id ダイアログの種類のID
     */
	@Override 
    protected Dialog onCreateDialog( int id ) { 
    	// Stays null for any id other than 0 to 3, and that null is returned.
    	AlertDialog dialog = null; 
    	
    	// The ids match onClick: 0 is write success, 2 write error, 1 read success and 3 read
    	// error. Each showDialog is preceded by removeDialog, so this method runs again for every
    	// display.
    	switch ( id ) { 
    	// 書き込み成功
    	case 0:
    		// All four dialogs have the same shape, a title, a message and an OK button with no
    		// listener; they differ only in their texts.
    		dialog = createPositiveDialog( 
    						R.string.dialog_title_sd_write_ok, 
    						getText( R.string.dialog_msg_sd_write_ok ).toString(), 
    						R.string.btn_ok, 
    						null );
    		break;
    	// 書き込みエラー
    	case 2:
    		dialog = createPositiveDialog( 
    						R.string.dialog_title_sd_write_err, 
    						getText( R.string.dialog_msg_sd_write_err ).toString(), 
    						R.string.btn_ok, 
    						null ); 
    		break; 
    	// 読み込み成功
    	case 1:
    		dialog = createPositiveDialog( 
    						R.string.dialog_title_sd_read_ok, 
    						getText( R.string.dialog_msg_sd_read_ok ).toString(), 
    						R.string.btn_ok, 
    						null );
    		break;
    	// 読み込みエラー
    	case 3:
    		dialog = createPositiveDialog( 
    						R.string.dialog_title_sd_read_err, 
    						getText( R.string.dialog_msg_sd_read_err ).toString(), 
    						R.string.btn_ok, 
    						null ); 
    		break; 
    	default: 
    	} 
    	
    	return dialog; 
    }
}
