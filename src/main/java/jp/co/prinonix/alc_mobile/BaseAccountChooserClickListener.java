package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Account dialog button: opens the Google account chooser.
 */
class BaseAccountChooserClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseAccountChooserClickListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.chooseGoogleAccount();
    }
}
