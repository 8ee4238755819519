/*
 * Sends the stored measurement either by HTTP or through an external mail app, chosen by
 * settings.sendType. The HTTP path shows a cancellable progress dialog and runs run() on a new
 * thread. That thread uploads a multipart body with the JPEG to a third server and to a primary
 * server with a fallback, records the outcome in primaryOk and secondaryOk, and then messages
 * resultHandler. Cancelling or pressing the button of the progress dialog calls stopSend, which
 * sets sendStopped and disconnects the current uploader; those paths then save the record as
 * failed and show the send error dialog. The mail path saves the record, builds an ACTION_SEND
 * intent and waits in onActivityResult for the mail app to return.
 */
package jp.co.prinonix.alc_mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.message.LocaleUtils;
import jp.co.prinonix.alc_mobile.message.MailComposer;
import jp.co.prinonix.alc_mobile.message.MultipartUploader;
import jp.co.prinonix.alc_mobile.message.SettingsStore;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

/**
 * 送信画面（HTTP送信／メールアプリ呼び出し）
 */
public class ResultSendActivity extends BaseActivity 
	implements View.OnClickListener, Runnable, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	/**
	 * デバッグ用タグ
	 */
	static final String TAG = ResultSendActivity.class.getSimpleName();

	/**
	 * progressDialog exists only on the HTTP path. sendErrDialog holds whichever error dialog was
	 * shown last, and run() and onRestart check whether it is showing.
	 */
	AlertDialog
		progressDialog = null,
		sendErrDialog = null;

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The uploader in use right now. run() replaces it for every attempt, so stopSend disconnects
	 * only the latest one.
	 */
	private MultipartUploader httpSender = null;
	
	/**
	 * Set by sendMail before it shows dialog 1 or starts the mail app, so onRestart then skips the
	 * send error.
	 */
	boolean mailLaunched = false;
	
	/**
	 * Path of the photo prepared for the mail attachment. When it is empty, dialog 1 is shown
	 * instead of opening the mail app.
	 */
	private String attachmentPath = "";

	boolean attachmentMissing = false;
	/**
	 * primaryOk becomes true when priUrl, or its fallback secUrl, answers "0". secondaryOk covers
	 * tertUrl and is also true when tertUrl is empty. showPartialSendError reads both flags.
	 */
	boolean primaryOk = false;	// primary URLへの送信成功
	boolean secondaryOk = false;// server URLへの送信成功
	/** Set by stopSend, so run() on its worker thread starts no further upload. */
	volatile boolean sendStopped = false;
	
	/**
	 * Request code 100 is the one sendMail uses to start the mail app. When the mail app returns,
	 * unregistered mode closes this screen and otherwise the start screen opens, whatever the
	 * result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.logDebug(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// メールから戻ってきた
			if (this.isUnregisteredMode()) {
				finish();
			} else {
				this.openStartScreen(false);
			}
			break;
		}
	}
	
    /**
     * Receives cancels from the progress dialog and from the error dialogs. Cancelling the
     * progress dialog is a user abort: the upload stops, the record is saved with sendStat 3, and
     * the error dialog appears. Cancelling any other dialog returns to the start screen.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
    	if (dialog.equals(progressDialog)) {
    		this.stopSend();
     		this.playSound(R.raw.sound_12);

     		MeasurementRecord record = getConnectionInfo();
     		// 送信失敗
     		record.sendStat = 3;
     		SendDataHelper dbhelper = new SendDataHelper(ResultSendActivity.this);
     		dbhelper.saveRecord(record);
     		dbhelper.close();

    		this.showSendError();
    	} else {
    		this.openStartScreen(false);
    	}
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	if (dialog.equals(progressDialog)) {
    		AppLog.logDebug(TAG, "mProgressDialog");
    		// The cancel listener is cleared first because stopSend cancels the still-showing
    		// progress dialog, which would otherwise run onCancel and save and report the failure
    		// a second time.
    		progressDialog.setOnCancelListener(null);
    		this.stopSend();
    		this.playSound(R.raw.sound_12);

    		MeasurementRecord record = getConnectionInfo();
    		// 送信失敗
    		record.sendStat = 3;
    		SendDataHelper dbhelper = new SendDataHelper(ResultSendActivity.this);
    		dbhelper.saveRecord(record);
    		dbhelper.close();

    		this.showSendError();
    	} else if (dialog.equals(sendErrDialog)) {
    		AppLog.logDebug(TAG, "mSendErrAlertDialog");
    		// Only the OK button of the error dialog leaves the screen; other buttons do nothing
    		// here.
    		if (which == DialogInterface.BUTTON_POSITIVE) {
	    		if (this.isUnregisteredMode()) {
	    			finish();
	    		} else {
	    			this.openStartScreen(false);
	    		}
    		}
    	}
    }

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        logTag = TAG;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result_send_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        currentId = R.string.title_result_send;
        showProgressStep(R.string.title_result_send);
        this.setButtonClickListener(R.id.ButtonDisc, this);
        
        // The HTTP branch starts run() on a new thread behind the progress dialog, whose cancel
        // and button events both reach this activity's listeners. Every other send type goes
        // through the mail app.
        if (settings.sendType == R.id.RadioButtonHttp) { 
        	AppLog.logDebug(TAG, "VAL_SEND_TYPE_HTTP");
        	
        	this.playSound(R.raw.sound_08);

        	progressDialog = this.createProgressDialog(
        			true, 0, R.string.dialog_title_result_send, 
        			getText(R.string.dialog_result_send).toString(),
        			R.string.btn_cancel,
        			this, this);
        	progressDialog.show();

        	Thread mThread = new Thread(this);
        	mThread.start();
    	}
        else {
        	AppLog.logDebug(TAG, "VAL_SEND_TYPE_MAIL");
        	
         	// Before sendMail, the record is stored with sendStat 4, the same status
         	// ResultRecvActivity saves.
         	MeasurementRecord record = getConnectionInfo();
    		record.sendStat = 4;
    		SendDataHelper dbhelper = new SendDataHelper(ResultSendActivity.this);
    		dbhelper.saveRecord(record);
    		dbhelper.close();

    		// メール送信
    		this.sendMail();
        }
    }

    @Override 
    protected Dialog onCreateDialog(int id)
    {
    	AppLog.logDebug(TAG, "onCreateDialog");
        Dialog dialog = super.onCreateDialog(id);

        // record.val feeds the message of dialogs 0 and 2, and both get a custom title unless the
        // value is exactly "0.000".
        MeasurementRecord record = getConnectionInfo();
        switch(id) {
        // Dialog 1 is shown by sendMail when the attachment path is empty. Its OK goes to
        // ResultSendClickListener, and cancelling it reaches onCancel, which opens the start
        // screen.
        case 1:
            AppLog.logDebug(TAG, "DIALOG_SD_ERROR");
            dialog = createSimpleDialog(
            		0, 
            		R.string.dialog_title_history_sd_err, 
            		getText(R.string.dialog_history_sd_err).toString(),
            		this,
            		R.string.btn_ok,
            		new ResultSendClickListener(this));
        	break;
        case 0:
            AppLog.logDebug(TAG, "DIALOG_SEND_DONE");
            // The message ends with the done2 text when the unit is mg/L or when the
            // locale is Japanese, otherwise with done3.
            dialog = createThreeButtonDialog(
            		0,
            		R.string.dialog_title_send_done,
            		getText(R.string.dialog_send_done1).toString() 
            				+ record.val 
        			+ getText( (settings.isUnitMgL() || "ja".equalsIgnoreCase(LocaleUtils.getLocaleCode())) ? 
            				R.string.dialog_send_done2 : R.string.dialog_send_done3).toString(),
            		this,
            		R.string.btn_yes, new ResultSendYesClickListener(this),
            		R.string.btn_no, new ResultSendNoClickListener(this)
            		);
            if(!record.val.equals("0.000")) {
            	View titleView = View.inflate(this, R.layout.dialog_title, null);
            	TextView titleView2 = (TextView)titleView.findViewById(R.id.TextViewTitle);
            	titleView2.setText(R.string.dialog_title_send_done);
	            ((AlertDialog)dialog).setCustomTitle(titleView);
            }
        	break;
        // Dialog 2 has a single OK button. Its message ends with done4 or done5 by the same
        // unit-or-Japanese rule as dialog 0.
        case 2:
            AppLog.logDebug(TAG, "DIALOG_SEND_DONE_OTHER_APP");
            dialog = createSimpleDialog(
            		0,
            		R.string.dialog_title_send_done,
            		getText(R.string.dialog_send_done1).toString() 
            				+ record.val 
        			+ getText((settings.isUnitMgL() || "ja".equalsIgnoreCase(LocaleUtils.getLocaleCode())) ? 
                    		R.string.dialog_send_done4 : R.string.dialog_send_done5).toString(),
            		this,
            		R.string.btn_ok, new ResultSendFinishClickListener(this));
            if(!record.val.equals("0.000")) {
            	View titleView = View.inflate(this, R.layout.dialog_title, null);
            	TextView titleView2 = (TextView)titleView.findViewById(R.id.TextViewTitle);
            	titleView2.setText(R.string.dialog_title_send_done);
	            ((AlertDialog)dialog).setCustomTitle(titleView);
            }
        	break;
        }
        return dialog;
    }

    /**
     * Pausing stops any HTTP send in progress and sets sendStopped. onRestart later treats the
     * send as failed unless the mail app was started.
     */
    @Override
	public void onPause()
    {
       	super.onPause();
    	// スレッド停止
        this.stopSend();
	}

    @Override
	public void onRestart()
	{
	   	super.onRestart();
	   	// Returning here without the mail app having been started, for example after onPause
	   	// stopped the HTTP send, counts as a failure. An error dialog already showing, as onCancel
	   	// leaves it after that stop, is not shown twice.
	   	if (!mailLaunched && (sendErrDialog == null || !sendErrDialog.isShowing())) {
	   		playSound(R.raw.sound_12);
	   		showSendError();
	   	}
	}

    @Override
	public void onResume()
	{
    	super.onResume();
        requestRequiredPermissions(true);
	}

	void sendMail()
	{
		AppLog.logDebug(TAG, "sendMail()");
		MeasurementRecord record = getConnectionInfo();
		MailComposer composer = new MailComposer(this);
		// When cameraTextDisp is "y", saveMarkedPhoto is asked to mark the photo. The result is
		// saved under the external storage directory and its path becomes the attachment.
		boolean isMarkPhoto = settings.cameraTextDisp.equals("y");
		attachmentPath = composer.saveMarkedPhoto(record.photoPath, record.date, record.val, record.serial, isMarkPhoto, getExternalStorageDirPath());
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getMailServerUrl() });
		intent.putExtra(Intent.EXTRA_SUBJECT,
				composer.buildHeaderText(record));
		intent.putExtra(Intent.EXTRA_TEXT,
				composer.buildMailText(record, settings));
            if (!TextUtils.isEmpty(attachmentPath)) {
                intent.setType("image/jpg");
                 
                Uri imageUri = null;
                try {
                    // The content URI needs a FileProvider registered under the package name plus
                    // ".provider". If getUriForFile throws, a plain file URI is attached instead.
                    imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(attachmentPath));
                } catch (Exception e){
                    imageUri = Uri.fromFile(new File(attachmentPath));
                }
            	intent.putExtra(Intent.EXTRA_STREAM, imageUri );
            } else {
                intent.setType("text/plain");
            }
            // A mailer package and class from settings are used only when both are non-empty;
            // otherwise the system picks a handler for ACTION_SEND.
            if (settings.mailerPkg.length() > 0
    				&& settings.mailerCls.length() > 0) {
        			intent.setClassName(settings.mailerPkg,
        					settings.mailerCls);
    		}
            mailLaunched = true;
            if (attachmentPath.length() == 0) {
            	showDialog(1);            
            } else {
	
	        	try {
            		// A failure to start the mail app, such as no handler being installed, shows
            		// the send error.
            		startActivityForResult(intent, 100);
	        	} catch (Exception e) { showSendError(); }
            }
	
	}

	@Override
	public void run()
	{
		AppLog.logDebug(TAG, "run()");
		AppLog.logDebug(TAG, "sendHttp()");

		// The flags are reset at the start of each run, so an earlier attempt cannot leave a
		// success behind.
		primaryOk = false;
		secondaryOk = false;


		MeasurementRecord record = getConnectionInfo();

        String value = record.val;

		MailComposer composer = new MailComposer(this);

		// The result of resolveFromAddress is compared with the input_addr placeholder text, and
		// an unchanged placeholder is sent as an empty sender address.
		String multipartBody = composer.buildMultipartBody(
				getDeviceIdentifier(),
				(SettingsStore.resolveFromAddress(this,this.settings).equals(getString(R.string.input_addr)) ? "" : SettingsStore.resolveFromAddress(this,this.settings)),
				getMailServerUrl(),
				record.id,
				value,
				record.date,
				convertDegToDms(record.latitude),
				convertDegToDms(record.longitude),
				record.address,
				record.measureNum,
				record.serial,
				record.appName,
				record.flag,
				settings);
		String multipartEnd = composer.buildMultipartEnd();

		String photoPath;
		// With marking on, a marked copy is saved under the files directory and uploaded.
		// Otherwise the JPEG that ResultRecvActivity wrote to record.photoPath is sent as is.
		boolean isMarkPhoto = settings.cameraTextDisp.equals("y");
		if (!isMarkPhoto) {
			photoPath = record.photoPath;
		} else {
			photoPath = composer.saveMarkedPhoto(record.photoPath,
					record.date, record.val, record.serial, isMarkPhoto, getFilesDirPath());
		}

		// The labelled block is skipped when a send error dialog is already showing, and break
		// send leaves it early if the photo cannot be read. Both ways leave primaryOk and
		// secondaryOk false.
		send:
		if(sendErrDialog == null || sendErrDialog != null && !sendErrDialog.isShowing()) {
            // 画像データ
			if (TextUtils.isEmpty(photoPath)) {
				// Without a photo nothing is uploaded, so both flags stay false.
				attachmentMissing = true;
			} else {
				File file = new File(photoPath);
				// The buffer is sized from file.length() and filled by a single read call.
				byte[] jpegData = new byte[(int) file.length()];
				try {
					FileInputStream fis = new FileInputStream(photoPath);
					fis.read(jpegData);
					fis.close();
				} catch (IOException e) {
					break send;
				}

				// サーバURLが未設定の場合secondaryOkを成功扱いにしておく
				if (settings.tertUrl.length() == 0) {
					secondaryOk = true;
				} else {
					// The body for tertUrl differs from the main one only in its address, which is
					// tertSendAddr, or the mail server URL when tertSendAddr is empty.
					String serverBody = composer.buildMultipartBody(
								getDeviceIdentifier(),
								(SettingsStore.resolveFromAddress(this,this.settings).equals(getString(R.string.input_addr)) ? "" : SettingsStore.resolveFromAddress(this,this.settings)),
								settings.tertSendAddr.equals("") ? getMailServerUrl() : settings.tertSendAddr,
								record.id,
								value,
								record.date,
								convertDegToDms(record.latitude),
								convertDegToDms(record.longitude),
								record.address,
								record.measureNum,
								record.serial,
								record.appName,
								record.flag,
								settings);
					httpSender = new MultipartUploader(
							settings.tertUrl, 
							serverBody,
							multipartEnd,
							jpegData, 
							getMailCharset(settings.tertUrl));
					// A response of "0" counts as success; any other response triggers one more
					// attempt to the same tertUrl. Each send call is skipped once stopSend has set
					// sendStopped.
					if (!sendStopped) httpSender.send();
					if (!httpSender.getResponse().equals("0")) {
						// 失敗時は同じサーバへ再送信
						httpSender = new MultipartUploader(
								settings.tertUrl, serverBody,
								multipartEnd, jpegData,
								getMailCharset(settings.tertUrl));
						if (!sendStopped) httpSender.send();
						if (httpSender.getResponse().equals("0")) {
							secondaryOk = true;
						}
					} else {
						secondaryOk = true;
					}
				}

				// primaryUrl側に送信し、失敗時はsecondaryUrl側に送信
				if (settings.priUrl.length() > 0) {
					httpSender = new MultipartUploader(settings.priUrl,
							multipartBody, multipartEnd, jpegData,
							getMailCharset(settings.priUrl));
					if (!sendStopped) httpSender.send();
					// For example, if priUrl answers "1" and the attempt to secUrl answers "0",
					// primaryOk is true; if both fail, it stays false.
					if (!httpSender.getResponse().equals("0")) {
						httpSender = new MultipartUploader(
								settings.secUrl, multipartBody,
								multipartEnd, jpegData,
								getMailCharset(settings.secUrl));
						if (!sendStopped) httpSender.send();
						if (httpSender.getResponse().equals("0")) {
							primaryOk = true;
						}
					} else {
						primaryOk = true;
					}
				} else {
					// Without a priUrl, secUrl is the only target and gets a single attempt.
					httpSender = new MultipartUploader(
							settings.secUrl,
							multipartBody, multipartEnd, jpegData,
							getMailCharset(settings.secUrl));
					if (!sendStopped) httpSender.send();
					if (httpSender.getResponse().equals("0")) {
						primaryOk = true;
					}
				}
			}
		}

		// The completion message goes to resultHandler only when no error dialog is showing, so a
		// cancelled send that already shows the error gets no second result. resultHandler is a
		// field set when the object is constructed, so it exists before onCreate starts this
		// thread.
		if(sendErrDialog == null || sendErrDialog != null && !sendErrDialog.isShowing()) {
			resultHandler.sendEmptyMessage(0);
		}
    }
	
	/**
	 * 一部送信失敗時のダイアログを開く
	 */
	public void showPartialSendError()
	{
		AppLog.logDebug(TAG, "openAlertDialogPartialSendErr");
		
		// どのメールサーバーがダウンしてたか表示
		String msg = this.getText(R.string.dialog_send_partial_err).toString();

		// At most one suffix is added. "1・2" means neither priUrl nor secUrl accepted the upload;
		// otherwise "3" means tertUrl failed. With both flags true, the message has no suffix.
		if(!primaryOk) {
			msg += " (no connect=1\u30fb2)";
		}
		else
		if(!secondaryOk) {
			msg += " (no connect=3)";
		}

		this.sendErrDialog = 
	        	this.createSimpleDialog(
	        			0,
	        			R.string.dialog_title_send_err, 
	        			msg,
	        			this,
	        			R.string.btn_ok,
	        			this);
		this.sendErrDialog.show();
	}

	/**
	 * 送信失敗時のダイアログを開く
	 */
	public void showSendError()
	{
		AppLog.logDebug(TAG, "openAlertDialogSendErr");
		// The dialog is kept in sendErrDialog so run() and onRestart can tell it is showing. Its
		// OK button leaves the screen through onClick.
		this.sendErrDialog = 
	        	this.createSimpleDialog(
	        			0,
	        			R.string.dialog_title_send_err,
	        			getText(R.string.dialog_send_err).toString(),
	        			this,
	        			R.string.btn_ok,
	        			this);
		this.sendErrDialog.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		AppLog.logDebug(TAG, "dispatchKeyEvent");
		final int action = event.getAction();
		if (action == KeyEvent.ACTION_UP) {
	        final int keyCode = event.getKeyCode();
	        switch(keyCode) {
	        // Back does not stop the upload directly; finishing leads to onPause, which calls
	        // stopSend.
	        case KeyEvent.KEYCODE_BACK:
	        	AppLog.logDebug(TAG, "KEYCODE_BACK");
				Intent intent = new Intent(this, DiscontinuedActivity.class);
				startActivity(intent);
	        	finish();
	        	return true;
	        }
        }
	    return super.dispatchKeyEvent(event);
	}

	/**
	 * スレッド停止
	 */
	public void stopSend()
	{
		AppLog.logDebug(TAG, "stopSend");
		stopSound();
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		// sendStopped keeps run() from starting later attempts, and disconnect on the current
		// uploader ends the one in progress.
		mainHandler.removeCallbacks(this);
		sendStopped = true;
		if(httpSender!=null) {
			httpSender.disconnect();
		}
	}
	
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		AppLog.logDebug(TAG, "onClick");
		switch(v.getId()) {
		case R.id.ButtonDisc:
			AppLog.logDebug(TAG, "ButtonDisc");
			showDiscontinuedDialog();
			break;
		}
	}
	
	/**
	 * 送信完了通知用ハンドラ
	 */
	private Handler resultHandler = new ResultSendHandler(this, Looper.getMainLooper());
}
