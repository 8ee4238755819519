package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Permission explanation button: asks the system for the missing permissions.
 */
class BasePermissionRequestClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BasePermissionRequestClickListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.requestRequiredPermissions(false);
    }
}
