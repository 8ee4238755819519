package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * App-end dialog OK: closes the current screen.
 */
class BaseFinishClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseFinishClickListener(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.finish();
    }
}
