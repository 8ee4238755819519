/*
 * Dialog button listener that finishes the ResultSendActivity given to its constructor, with no
 * other step and no use of its arguments.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * 送信完了ダイアログの「いいえ」: 画面を閉じる
 */
class ResultSendNoClickListener implements DialogInterface.OnClickListener {
    final ResultSendActivity activity;

    ResultSendNoClickListener(ResultSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
