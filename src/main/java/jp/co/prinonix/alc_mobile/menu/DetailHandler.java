/*
 * On any message, closes HistoryDetailActivity's result dialog and shows the outcome. A sender
 * response of "0" plays a sound and shows success. Otherwise the fileMissing flag picks the SD
 * card error over the general send error.
 */
package jp.co.prinonix.alc_mobile.menu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.prinonix.alc_mobile.R;

class DetailHandler extends Handler {

    final HistoryDetailActivity activity;

    DetailHandler(HistoryDetailActivity activity, Looper looper) {
    	super(looper);
    	this.activity = activity;
    }

    @Override
	public void handleMessage(Message msg) {
        if (activity.resultDialog != null) {
            // If the result dialog exists but is no longer showing, the message is dropped, and no
            // outcome dialog or sound follows.
            if (!activity.resultDialog.isShowing())
                return;
            activity.resultDialog.dismiss();
        }
        if (activity.sender != null && activity.sender.getResponse().equals("0")) {
        	activity.playSound(R.raw.sound_09);
        	activity.showSendDone();
        } else {
            if (activity.fileMissing) {
            	activity.showSdCardError();
            } else {
            	activity.showSendError();
            }
        }
    }
}
