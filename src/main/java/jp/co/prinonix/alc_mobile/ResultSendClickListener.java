/*
 * A button click that finishes the result screen in unregistered mode, and otherwise calls
 * openStartScreen with false.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

class ResultSendClickListener implements DialogInterface.OnClickListener {
    final ResultSendActivity activity;

    ResultSendClickListener(ResultSendActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.isUnregisteredMode()) {
            this.activity.finish();
        } else {
            this.activity.openStartScreen(false);
        }
    }
}
