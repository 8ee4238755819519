/*
 * Finishes the ID input screen when its error dialog is cancelled, with no other step taken.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * エラーダイアログのキャンセルで終了
 */
class InputIdFinishListener implements DialogInterface.OnCancelListener {
    final InputIDActivity activity;

    InputIdFinishListener(InputIDActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
