/*
 * Reacts to the end of a result send by reading the activity's primaryOk and secondaryOk flags. It
 * then saves the activity's connection record with a sendStat code, plays a sound and shows a
 * dialog. Full success stores 1; full failure stores 2, or 4 when attachmentMissing is set; a
 * partial result stores 5. Each path opens its own SendDataHelper, saves the record and closes the
 * helper.
 */
package jp.co.prinonix.alc_mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.prinonix.alc_mobile.database.SendDataHelper;
import jp.co.prinonix.alc_mobile.message.AppLog;
import jp.co.prinonix.alc_mobile.model.MeasurementRecord;

class ResultSendHandler extends Handler {
	ResultSendHandler(ResultSendActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// If a progress dialog exists but is no longer showing, the message is dropped without
		// saving anything. A dialog that is still showing is dismissed first.
		if (this.activity.progressDialog != null) {
			if (!this.activity.progressDialog.isShowing()) {
				return;
			}

			this.activity.progressDialog.dismiss();
		}

		if ((this.activity.primaryOk) && (this.activity.secondaryOk)) {
			AppLog.logDebug(ResultSendActivity.TAG, "SEND_RET_OK");

			this.activity.mailLaunched = true;

			MeasurementRecord record = this.activity
					.getConnectionInfo();
			record.sendStat = 1;

			SendDataHelper dbhelper = new SendDataHelper(
					this.activity);
			dbhelper.saveRecord(record);
			dbhelper.close();

			// Only the exact string "0.000" selects sound_09; any other value string plays
			// sound_09_10.
			if (!record.val.equals("0.000")) {
				this.activity.playSound(R.raw.sound_09_10);
			} else {
				this.activity.playSound(R.raw.sound_09);
			}

			if (this.activity.isUnregisteredMode()) {
				this.activity.showDialog(DIALOG_SEND_COMPLETED_UNREGISTERED);
			} else {
				this.activity.showDialog(DIALOG_SEND_COMPLETED);
			}
		} else if (!this.activity.primaryOk
				&& ((this.activity.settings.tertUrl.length() == 0) || !this.activity.secondaryOk)) {
			// Reached when primaryOk is false and either no tertUrl is configured or secondaryOk
			// is also false.
			AppLog.logDebug(ResultSendActivity.TAG, "SEND_RET_NG");

			if (this.activity.attachmentMissing) {
				MeasurementRecord record = this.activity
						.getConnectionInfo();
				record.sendStat = 4;

				SendDataHelper dbhelper = new SendDataHelper(
						this.activity);
				dbhelper.saveRecord(record);
				dbhelper.close();

				this.activity.showDialog(DIALOG_UNAUTHORIZED_DEVICE);
			} else if ((this.activity.sendErrDialog == null)
					|| (!this.activity.sendErrDialog.isShowing())) {
				// This runs only when no send error dialog is showing, so a further message while
				// that dialog is up neither saves the record again nor replays the sound.
				this.activity.mailLaunched = true;

				MeasurementRecord record = this.activity
						.getConnectionInfo();
				record.sendStat = 2;

				SendDataHelper dbhelper = new SendDataHelper(this.activity);
				dbhelper.saveRecord(record);
				dbhelper.close();

				this.activity.playSound(R.raw.sound_12);

				this.activity.showSendError();
			}
		} else {
			// Partial cases are primaryOk true with secondaryOk false, or primaryOk false with
			// secondaryOk true and a non-empty tertUrl.
			AppLog.logDebug(ResultSendActivity.TAG, "SEND_RET_NG_PART");

			if ((this.activity.sendErrDialog == null)
					|| (!this.activity.sendErrDialog.isShowing())) {
				this.activity.mailLaunched = true;

				MeasurementRecord record = this.activity
						.getConnectionInfo();
				record.sendStat = 5;

				SendDataHelper dbhelper = new SendDataHelper(
						this.activity);
				dbhelper.saveRecord(record);
				dbhelper.close();

				this.activity.playSound(R.raw.sound_12);

				this.activity.showPartialSendError();
			}
		}
	}

	/**
	 * Dialog ids passed to the activity's showDialog; id 1 is used for the unauthorized-device
	 * case.
	 */
	private static final int DIALOG_SEND_COMPLETED = 0;
	private static final int DIALOG_SEND_COMPLETED_UNREGISTERED = 2;

	private static final int DIALOG_UNAUTHORIZED_DEVICE = 1;

	final ResultSendActivity activity;
}
