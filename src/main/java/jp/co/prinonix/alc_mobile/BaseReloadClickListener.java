package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Permission error button: opens this app's settings screen.
 */
class BaseReloadClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseReloadClickListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.openAppSettings();
    }
}
