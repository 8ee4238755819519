package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * Permission explanation button: asks the system for the missing permissions.
 */
class BasePermissionRequestClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BasePermissionRequestClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.requestRequiredPermissions(false);
    }
}
