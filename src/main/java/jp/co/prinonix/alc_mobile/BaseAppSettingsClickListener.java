/*
 * Dialog button listener that calls openAppSettings on the BaseActivity it was built with,
 * ignoring the dialog and button arguments it receives.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Permission error button: opens this app's settings screen.
 */
class BaseAppSettingsClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseAppSettingsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openAppSettings();
    }
}
