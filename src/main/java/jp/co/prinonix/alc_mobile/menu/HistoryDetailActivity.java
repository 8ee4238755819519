/*
 * Shows one stored breath test result, looked up by the "HIST_KEY" date that comes from the list
 * screen, and lets it be sent again by server upload or through a mail app. Tapping send opens a
 * confirm dialog or a choose-method dialog. Its positive button reaches onClick(DialogInterface),
 * which either hands an ACTION_SEND intent to a mail app or shows a progress dialog and starts
 * run() on a new thread. run() builds a multipart body, reads the photo, uploads it with
 * MultipartUploader and posts message 0 to the main-looper handler. cancelSend is reached from the
 * progress dialog's button, from its cancel or from onStop, and it stops the current upload
 * through the shared sender and sendCancelled fields.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.prinonix.alc_mobile.BaseActivity;
import jp.co.prinonix.alc_mobile.R;
import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.message.MailComposer;
import jp.co.prinonix.alc_mobile.message.MultipartUploader;
import jp.co.prinonix.alc_mobile.message.SerialGenerator;
import jp.co.prinonix.alc_mobile.message.SettingsStore;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

/**
 * 呼気検査結果詳細画面Activityクラス
 */
public class HistoryDetailActivity extends BaseActivity 
									implements 
									View.OnClickListener, 
									Runnable,
									DialogInterface.OnCancelListener,
									DialogInterface.OnClickListener
{
	private static final String TAG = HistoryDetailActivity.class.getSimpleName();
	
	/**
	 * Holds the rows returned by findRecords for histKey; only element 0 is displayed or sent.
	 */
	private MeasurementRecord[] records = null;
	/**
	 * latitude and longitude stay "" unless the record's value is longer than one character, and
	 * that decides whether the map link is enabled.
	 */
	private String latitude  = "";
	private String longitude = "";
	private String address   = "";
	
	private String histKey = null;
	
	/**
	 * Points at the radio group of the send-method dialog inflated most recently;
	 * onClick(DialogInterface) reads it to pick the route.
	 */
	private RadioGroup sendModeGroup = null;
	private AlertDialog confirmDialog = null;
	private AlertDialog resendDialog  = null;
	
	AlertDialog resultDialog = null;
	MultipartUploader sender = null;
	/** Set by cancelSend, so run() on its worker thread starts no upload to the sub server. */
	volatile boolean sendCancelled = false;
	
	/**
	 * Chosen on the UI thread before the worker starts: true uploads to tertUrl, false uses priUrl
	 * and then secUrl.
	 */
	private boolean useHttp = false;
	
	/**
	 * visiblePos and topPos hold the list's scroll position; they are received from the list and
	 * passed back unchanged, so the list reopens at the same row.
	 */
	private int visiblePos = 0;
	private int topPos = 0;
	
	/**
	 * Set by run() on the worker thread when no photo file name is available, in which case no
	 * upload takes place.
	 */
	boolean fileMissing = false;
	
	/**
	 * Bound to the main looper, so message 0 sent from the worker thread is handled on the UI
	 * thread.
	 */
	private Handler handler = new DetailHandler( this, Looper.getMainLooper() );
	
	@Override
	public void onClick( DialogInterface dialog, int which ) 
	// -----------------------------------------------------
	{
		// The progress dialog is checked first because its cancel button is also wired to this
		// listener, so tapping it cancels the send instead of starting one.
		if( dialog.equals( resultDialog ) ) 
		{ // 送信中止ボタンを押下された場合
			cancelSend();
		}
		else if( dialog.equals( confirmDialog ) ) 
		{ // 送信確認ダイアログを表示している際のボタンの処理
			useHttp = false;
			playSound( R.raw.sound_08 );
			showResultDialog();
			new Thread( this ).start();
		}
		else if( dialog.equals( resendDialog ) ) 
		{ // 再送信ダイアログを表示している際のボタンの処理
			// The resend dialog offers RadioButtonHttp for the main and sub servers or
			// RadioButtonHttp3 for the tertiary URL; its mail option is hidden.
			if( sendModeGroup.getCheckedRadioButtonId() == R.id.RadioButtonHttp ) 
			{
				useHttp = false;
			}
			else if( sendModeGroup.getCheckedRadioButtonId() == R.id.RadioButtonHttp3 ) 
			{
				useHttp = true;
			}
			playSound( R.raw.sound_08 );
			showResultDialog();
			new Thread( this ).start();
		}
		else if( sendModeGroup.getCheckedRadioButtonId() == R.id.RadioButtonHttp ) 
		{ // サーバーによる送信の場合
			useHttp = false;
			playSound( R.raw.sound_08 );
			showResultDialog();
			new Thread( this ).start();
		}
		else if( sendModeGroup.getCheckedRadioButtonId() == R.id.RadioButtonMail ) 
		{ // キャリアメールによる送信の場合
			SendDataHelper sDh = new SendDataHelper( HistoryDetailActivity.this );
			MeasurementRecord[] records = sDh.findRecords( histKey );
			sDh.close();
			MailComposer mailComposer = new MailComposer( HistoryDetailActivity.this );
			// The photo is watermarked only when cameraTextDisp is "y"; the saved copy goes to the
			// external storage directory, and an empty name means nothing was saved.
			boolean watermarkFlag = settings.cameraTextDisp.equals( "y" );
			String photoFileName = mailComposer.saveMarkedPhoto( records[0].photoPath, records[0].date, records[0].val, records[0].serial, watermarkFlag, getExternalStorageDirPath() );
			Intent intent = new Intent();
			intent.setAction( Intent.ACTION_SEND );
			// addressFor maps the record's sentToNo to one of the five configured addresses; for
			// example, a sentToNo of 2 gives sendAddr2.
			intent.putExtra( Intent.EXTRA_EMAIL, new String[] { addressFor( records[0].sentToNo ) } );
			intent.putExtra( Intent.EXTRA_SUBJECT, mailComposer.buildHeaderText( records[0] ) );
			intent.putExtra( Intent.EXTRA_TEXT, mailComposer.buildMailText( records[0], settings ) );
			if( !TextUtils.isEmpty( photoFileName ) ) 
			{ // 画像データがある場合は、画像データも添付する
				intent.setType( "image/jpg" );
				Uri uri = null;
				try
				{
					// The authority is the package name plus ".provider"; getUriForFile throws
					// when the file lies outside the paths that provider shares, and the catch
					// falls back to a plain file URI.
					uri = FileProvider.getUriForFile( HistoryDetailActivity.this, 
							HistoryDetailActivity.this.getApplicationContext().getPackageName() + ".provider",
							new File( photoFileName ) );
				}
				catch( Exception e )
				{
					// FileProvider で取得できない場合はファイルのURIを使う
					uri = Uri.fromFile( new File( photoFileName ) );
				}
				intent.putExtra( Intent.EXTRA_STREAM, uri );
			}
			else 
			{ // テキストのみを送信する
				intent.setType( "text/plain" );
			}
			// An explicit component is set only when both the package and the class are
			// configured; otherwise Android resolves any app that handles ACTION_SEND.
			if( settings.mailerPkg.length() > 0 && settings.mailerCls.length() > 0 ) 
			{// 設定でクラス名が指定されている場合
				intent.setClassName( settings.mailerPkg, settings.mailerCls );
			}
			// When no photo file name came back, the SD card error dialog is shown and the intent
			// is not started.
			if( photoFileName.length() == 0 ) 
			{
				showSdCardError();
				return;
			}
			try 
			{
				startActivity( intent );
			}
			catch( Exception e ) 
			{
			}
		}
		else 
		{ // プライベートサーバーによる送信の場合
			useHttp = true;
			playSound( R.raw.sound_08 );
			showResultDialog();
			new Thread( this ).start();
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	// ------------------------------------------------
	{
		this.logTag = TAG;
		super.onCreate( savedInstanceState );
		setContentView( R.layout.history_detail_layout );
		currentId = R.string.title_history_detail;
		Intent intent = getIntent();
		// HIST_KEY is the record's date string, as sent by HistoryListActivity.
		histKey = intent.getStringExtra( "HIST_KEY" );
		visiblePos = intent.getIntExtra( "VISIBLE_POS", 0 );
		topPos = intent.getIntExtra( "TOP_POS", 0 );
		SendDataHelper sDh = new SendDataHelper( this );
		records = sDh.findRecords( histKey );
		sDh.close();
		// With no matching record the fields stay empty and the send button gets no listener, but
		// back still works and the map link stays disabled.
		if( records != null && records.length > 0 )
		{
			TextView tvDate = (TextView)findViewById( R.id.TextViewDate );
			TextView tvID  = (TextView)findViewById( R.id.TextViewID );
			TextView tvVal = (TextView)findViewById( R.id.TextViewVal );
			TextView tvCnt = (TextView)findViewById( R.id.TextViewCnt );
			TextView tvSerial = (TextView)findViewById( R.id.TextViewSerial );
			TextView tvLati  = (TextView)findViewById( R.id.TextViewLati );
			TextView tvLong  = (TextView)findViewById( R.id.TextViewLong );
			TextView tvAddr  = (TextView)findViewById( R.id.TextViewAddress );
			TextView tvType = (TextView)findViewById( R.id.TextViewSendType );
			TextView tvStat = (TextView)findViewById( R.id.TextViewSendStat );
			tvDate.setText( records[0].date );
			tvID.setText( records[0].id );
			String val = "";
			// Devices set to RadioButtonUsePrivateEnc show a serial string built from the date and
			// the value instead of the value with its unit.
			if( settings.encYN == R.id.RadioButtonUsePrivateEnc ) 
			{// シリアル端末
				SerialGenerator serialGen = new SerialGenerator();
				String serialStr = serialGen.buildSerial( records[0].date, records[0].val );
				tvVal.setText( serialStr );
			}
			else 
			{
				// Records with the unit "mg/L" use the alcohol_val suffix; every other unit uses
				// alcohol_val_bac.
				if( TextUtils.equals( records[0].unitType, "mg/L" ) )
					val = records[0].val + getString( R.string.alcohol_val );
				else
					val = records[0].val + getString( R.string.alcohol_val_bac );

				tvVal.setText( val );
			}
			tvCnt.setText( records[0].measureNum );
			if( TextUtils.isEmpty( records[0].serial ) ) 
			{
				tvSerial.setText( getString( R.string.no_serial_info ) );
			}
			else 
			{
				tvSerial.setText( records[0].serial );
			}
			CharSequence latitudeString  = "";
			CharSequence longitudeString = "";
			// A value of length 0 or 1 is shown as not obtained and leaves the latitude field as
			// "", which later disables the map link.
			if( records[0].latitude.length() > 1 )
			{
				latitude  = records[0].latitude;
				latitudeString = convertDegToDms( records[0].latitude );
			}
			else
			{
				latitudeString = getText( R.string.not_get );
			}
			tvLati.setText( latitudeString );
			if( records[0].longitude.length() > 1 )
			{
				longitude = records[0].longitude;
				longitudeString = convertDegToDms( records[0].longitude );
			}
			else
			{
				longitudeString = getText( R.string.not_get );;
			}
			tvLong.setText( longitudeString );
			CharSequence addressString = "";
			// A null address and a one-character address both show not_get, and only a longer one
			// is kept in the address field.
			if( records[0].address != null )
			{
				if( records[0].address.length() > 1 )
				{
					address = records[0].address;
					addressString = records[0].address;
				}
				else
				{
					addressString = getText( R.string.not_get );;
				}
			}
			else
			{
				addressString = getText( R.string.not_get );;
			}
			tvAddr.setText( addressString );
			String text = "";
			if( records[0].sendType == R.id.RadioButtonHttp ) 
			{
				text = getString( R.string.http2 );
			}
			else 
			{
				text = getString( R.string.mail );
			}
			tvType.setText( text );
			int iconResource = 0;
			// Status codes 1 to 5 each map to a text and a coloured icon, with 3 and 5 sharing
			// yellow; any other code leaves the status text and the icon as laid out.
			switch( records[0].sendStat ) 
			{
			case 1:
				tvStat.setText( getString( R.string.send_stat_done ) );
				iconResource = R.drawable.img_round_blue;
			break;
			case 2:
				tvStat.setText( getString( R.string.send_stat_fail ) );
				iconResource = R.drawable.img_round_red;
			break;
			case 3:
				tvStat.setText( getString( R.string.send_stat_disk ) );
				iconResource = R.drawable.img_round_yellow;
			break;
			case 4:
				tvStat.setText( getString( R.string.send_stat_unkn ) );
				iconResource = R.drawable.img_round_black;
			break;
			case 5:
				tvStat.setText( getString( R.string.send_stat_partially ) );
				iconResource = R.drawable.img_round_yellow;
			break;
			}
			if( iconResource != 0 )
			{
				ImageView ivIcon = (ImageView)findViewById( R.id.ImageViewIcon );
				ivIcon.setImageResource( iconResource );
			}
			
			ImageView ivPhoto = (ImageView)findViewById( R.id.ImageViewPhoto );
			ivPhoto.setImageURI( Uri.parse( records[0].photoPath ) );
			setButtonClickListener( R.id.ButtonSend, this );
		}
		setButtonClickListener( R.id.ButtonBack, this );

		TextView tvMap  = (TextView)findViewById( R.id.TextViewMap );
		// The map link is enabled only when both coordinates were stored; otherwise it is greyed
		// out and gets no click listener.
		if( latitude.length() > 1 && longitude.length() > 1 ) 
		{
			tvMap.setOnClickListener( this );
		}
		else 
		{
			tvMap.setTextColor( ContextCompat.getColor( HistoryDetailActivity.this, R.color.DKGRAY ) );
		}
	}

	@Override
	public void run() 
	// ----------------
	{
		// WEBサーバーによるデータ送信処理を実行
		MeasurementRecord record = records[0];

		// An uploader left from an earlier send must not report this send's result.
		this.sender = null;
		sendCancelled = false;
		MultipartUploader tempSender = null;
		// With useHttp, a non-empty tertSendAddr overrides the address chosen by sentToNo; the
		// main/sub route always uses sentToNo.
		String destAddr = "";
		if( useHttp ) 
		{
			if( !TextUtils.isEmpty( settings.tertSendAddr ) )
			{
				destAddr = settings.tertSendAddr;
			}
			else 
			{
				destAddr = addressFor( record.sentToNo );
			}
		}
		else {
			destAddr = addressFor( record.sentToNo );
		}

		MailComposer mailComposer = new MailComposer( HistoryDetailActivity.this );

		String deviceId = getDeviceIdentifier();
		String fromAddr = SettingsStore.resolveFromAddress( HistoryDetailActivity.this, settings );
		// When the resolved sender address equals the input_addr prompt string, an empty sender
		// address is sent instead.
		if( fromAddr.equals( getString( R.string.input_addr ) ) ) { fromAddr = ""; }
		else 
		{
			fromAddr = SettingsStore.resolveFromAddress( HistoryDetailActivity.this, settings );
		}
		String userId = records[0].id;
		String value = records[0].val;
		String dateTime = records[0].date;
		String latitudeDms = convertDegToDms( records[0].latitude );
		String longitudeDms = convertDegToDms( records[0].longitude );
		String address = records[0].address;
		String measureNum = records[0].measureNum;
		String serialId = records[0].serial;
		String driverInfo = records[0].appName;
		String flag = records[0].flag;

		String multiHead = mailComposer.buildMultipartBody( 
							deviceId, 
							fromAddr, 
							destAddr,
							userId, 
							value, 
							dateTime, 
							latitudeDms, 
							longitudeDms, 
							address, 
							measureNum, 
							serialId,
							driverInfo, 
							flag, 
							settings );
		String multiEnd  = mailComposer.buildMultipartEnd();
		String fileName = "";
		// Without the watermark setting the stored photo is uploaded as it is; with it, a marked
		// copy is first saved under the app's files directory.
		if( !settings.cameraTextDisp.equals( "y" ) )
		{
			fileName = records[0].photoPath;	
		}
		else 
		{
			fileName = mailComposer.saveMarkedPhoto( record.photoPath, record.date, record.val, record.serial, true, getFilesDirPath() );
		}
		// An empty file name skips the upload but still posts message 0 below.
		if( TextUtils.isEmpty( fileName ) ) 
		{
			fileMissing = true;
		}
		else 
		{
			fileMissing = false;
			File file = new File( fileName );
			// The whole file is read into memory, in one buffer sized by the file's length.
			byte[] content = new byte[(int)file.length()];
			FileInputStream stream = null;
			try 
			{
				stream = new FileInputStream( fileName );
				stream.read( content );
				stream.close();
			}
			catch( IOException e ) 
			{
				// A read failure closes the stream, posts the same completion message, then stops.
				try { if( stream != null ) stream.close(); } catch( IOException e2 ) {}
				handler.sendEmptyMessage( 0 );
				return;
			}
			if( useHttp )
			{
				tempSender = new MultipartUploader( settings.tertUrl, multiHead, multiEnd, content, getMailCharset( settings.tertUrl ) );
				// Storing each uploader in sender before send() lets cancelSend on the UI thread
				// disconnect the upload that is running at that moment.
				this.sender = tempSender;
				tempSender.send();
			}
			else
			{
				// The main server is tried first, then the sub server only if its response is not
				// "0" and the send was not cancelled. An empty main URL goes straight to the sub
				// server.
				if( settings.priUrl.length() > 0 )
				{
					tempSender = new MultipartUploader( settings.priUrl, multiHead, multiEnd, content, getMailCharset( settings.priUrl ) );
					this.sender = tempSender;
					tempSender.send();
					String response = tempSender.getResponse();
					// A response of "0" from the main server ends the send there.
					if( !response.equals( "0" ) && !sendCancelled )
					{
						tempSender = new MultipartUploader( settings.secUrl, multiHead, multiEnd, content, getMailCharset( settings.secUrl ) );
						this.sender = tempSender;
						tempSender.send();
					}
				}
				else
				{
					tempSender = new MultipartUploader( settings.secUrl, multiHead, multiEnd, content, getMailCharset( settings.secUrl ) );
					this.sender = tempSender;
					tempSender.send();
				}
			}
		}
		// Message 0 is posted after the upload, or straight away in the empty-photo case, so the
		// handler runs on the UI thread in both cases.
		handler.sendEmptyMessage( 0 );
	}

	@Override
	public void onClick( View v )
	// --------------------
	{
		int viewId = v.getId();
		switch( viewId ) 
		{
		case R.id.ButtonSend:
			// 送信ボタンをタップされた場合
			if( settings.encYN == R.id.RadioButtonUsePrivateEnc )
			{
				// With a tertiary URL configured, the user chooses between the server routes;
				// otherwise a plain yes/no confirm sends through the main and sub servers.
				if( !TextUtils.isEmpty( settings.tertUrl ) )
				{ // プライベートサーバーが設定されている場合は送信先を選択させる
					LayoutInflater inflater = LayoutInflater.from( this );
					View resendLayout = inflater.inflate( R.layout.history_resend_dialog, null );
					sendModeGroup = (RadioGroup)resendLayout.findViewById( R.id.RadioGroupSend );
					resendLayout.findViewById( R.id.RadioButtonHttp3 ).setVisibility( View.VISIBLE );
					resendLayout.findViewById( R.id.RadioButtonMail ).setVisibility( View.GONE );
					// RadioButtonHttp is checked by default, so tapping send without touching the
					// group uses the main and sub servers.
					sendModeGroup.check( R.id.RadioButtonHttp );
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this );
					dialogBuilder.setTitle( R.string.dialog_title_history_resend );
					dialogBuilder.setMessage( R.string.dialog_msg_history_resend );
					dialogBuilder.setView( resendLayout );
					dialogBuilder.setPositiveButton( R.string.btn_send, HistoryDetailActivity.this );
					dialogBuilder.setNegativeButton( R.string.btn_cancel, null );
					resendDialog = dialogBuilder.create();
					resendDialog.show();
				}
				else 
				{
					confirmDialog = createTwoButtonDialog( R.string.dialog_title_history_send_confirm,
															getText( R.string.dialog_history_send_confirm ).toString(),
															R.string.btn_yes,
															this, 
															R.string.btn_no,
															null );
					confirmDialog.show();
				}
			}
			else 
			{ // 送信方法を選択させる
				LayoutInflater inflater = LayoutInflater.from( this );
				View resendLayout = inflater.inflate( R.layout.history_resend_dialog, null );
				sendModeGroup = (RadioGroup)resendLayout.findViewById( R.id.RadioGroupSend );
				if( !TextUtils.isEmpty( settings.tertUrl ) ) 
				{
					resendLayout.findViewById( R.id.RadioButtonHttp3 ).setVisibility( View.VISIBLE );
				}
				sendModeGroup.check( R.id.RadioButtonHttp );
				// This dialog is not kept in a field, so onClick(DialogInterface) handles it in
				// its fallback branches.
				new AlertDialog.Builder( this )
				.setTitle( R.string.dialog_title_history_resend )
				.setMessage( R.string.dialog_msg_history_resend )
				.setView( resendLayout )
				.setPositiveButton( R.string.btn_send, HistoryDetailActivity.this )
				.setNegativeButton( R.string.btn_cancel, null )
				.create()
				.show();
			}
		break;
		case R.id.ButtonBack:
			// Returns to the list with the saved scroll position, not to getPrevActivityClass.
			Intent intent = new Intent( this, HistoryListActivity.class );
			intent.putExtra( "VISIBLE_POS", visiblePos );
			intent.putExtra( "TOP_POS", topPos );
			startActivity( intent );
			finish();
		break;
		case R.id.TextViewMap:
		{
			// For example, latitude "35.68" and longitude "139.76" give
			// "geo:35.68,139.76?q=35.68,139.76", which asks a map app to centre on and mark that
			// point.
			StringBuilder buf = new StringBuilder();
			buf.append( "geo:" );
			buf.append( latitude );
			buf.append( "," );
			buf.append( longitude );
			buf.append( "?q=" );
			buf.append( latitude );
			buf.append( "," );
			buf.append( longitude );
			
			Uri storeUri = Uri.parse( buf.toString() );
			Intent geoMap = new Intent( Intent.ACTION_VIEW, storeUri );                
			startActivity( geoMap );
		}
		break;
		}
	}
	
	/**
	 * Positions 1 to 5 select sendAddr1 to sendAddr5. Any other value, including 0, gives
	 * "".
	 */
	public String addressFor( int position ) 
	// ----------------------------------
	{
		String addr = "";
		
		switch( position ) 
		{
		case 1:
			addr = settings.sendAddr1;
		break;
		case 2:
			addr = settings.sendAddr2;
		break;
		case 3:
			addr = settings.sendAddr3;
		break;
		case 4:
			addr = settings.sendAddr4;
		break;
		case 5:
			addr = settings.sendAddr5;
		break;
		default:
			addr = "";
		}
		
		return addr;
	}

	/**
	 * 画像保存時にSDカードエラーを画面へ表示するメソッド
	 */
	public void showSdCardError()
	// --------------------------
	{
		CharSequence msg = getText( R.string.dialog_history_sd_err );
		AlertDialog dialog =
				createPositiveDialog( R.string.dialog_title_history_sd_err,
									msg.toString(),
									R.string.btn_ok,
									null );

		dialog.show();
	}

	/**
	 * 送信成功時にダイアログ表示を行うメソッド
	 */
	public void showSendDone() 
	// ------------------------
	{
		CharSequence msg = getText( R.string.dialog_send_done );
		AlertDialog dialog = 
				createPositiveDialog( R.string.dialog_title_send_done,
									msg.toString(),
									R.string.btn_ok,
									null );

		dialog.show();
	}

	/**
	 * 送信失敗時にダイアログ表示を行うメソッド
	 */
	public void showSendError() 
	// -------------------------
	{
		CharSequence msg = getText( R.string.dialog_send_err );
		AlertDialog dialog = 
				createPositiveDialog( R.string.dialog_title_send_err,
									msg.toString(),
									R.string.btn_ok,
									null );

		dialog.show();
	}
	
	/**
	 * 結果送信ダイアログを表示
	 */
	public void showResultDialog() 
	// ---------------------------
	{
		CharSequence msg = getText( R.string.dialog_result_send );
		// Kept in resultDialog so onClick(DialogInterface) can recognise this dialog's button; the
		// activity's onClick and onCancel both lead to cancelSend for it.
		resultDialog =
				createProgressDialog( true,
										0, 
										R.string.dialog_title_result_send,
										msg.toString(),
										R.string.btn_cancel, 
										this,
										this );
		resultDialog.show();
	}

	/**
	 * 送信を中止する処理。
	 */
	public void cancelSend() 
	// ---------------------
	{
		// Can run more than once: the dialog is cancelled only while it is showing, and disconnect
		// is called only when an uploader exists.
		if( resultDialog != null && resultDialog.isShowing() )
		{
			resultDialog.cancel();
		}
		// The flag is set before disconnecting, so when the main-server upload returns, run() does
		// not start the sub-server upload.
		sendCancelled = true;
		if( sender != null ) 
		{
			sender.disconnect();
		}
	}

	@Override
	public boolean dispatchKeyEvent( KeyEvent event )
	{
		boolean result;
		if( event.getAction() == KeyEvent.ACTION_UP ) 
		{
			switch( event.getKeyCode() )
			{
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent( this, HistoryListActivity.class );
				intent.putExtra( "VISIBLE_POS", visiblePos );
				intent.putExtra( "TOP_POS", topPos );
				startActivity( intent );
				finish();
				return true;
			}
		}
		result = super.dispatchKeyEvent( event );
		return result;
	}

	@Override
	public void onCancel( DialogInterface dialog )
	// --------------------------------------------
	{
		cancelSend();
	}

	@Override
	public void onStop() 
	// ------------------
	{
		super.onStop();
		// Leaving the screen cancels any send still in progress.
		cancelSend();
	}
}
