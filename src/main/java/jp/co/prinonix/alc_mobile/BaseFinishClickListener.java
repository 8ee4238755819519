/*
 * Dialog button listener that finishes the BaseActivity passed to its constructor, without using
 * the dialog or which-button arguments.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * App-end dialog OK: closes the current screen.
 */
class BaseFinishClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    BaseFinishClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
