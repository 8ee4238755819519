package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Permission error button: opens this app's settings screen.
 */
class BaseAppSettingsClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseAppSettingsClickListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.openAppSettings();
    }
}
