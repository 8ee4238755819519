/*
 * Dialog button listener that asks the BaseActivity given to its constructor to run
 * chooseGoogleAccount, whichever button or dialog triggered it.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Account dialog button: opens the Google account chooser.
 */
class BaseAccountChooserClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseAccountChooserClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.chooseGoogleAccount();
    }
}
