/*
 * Dialog button listener that finishes the held ResultSendActivity; its body is the same as the
 * one in ResultSendNoClickListener.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * 送信完了ダイアログ（未登録モード）の「OK」: 画面を閉じて呼出し元のアプリに戻る
 */
class ResultSendFinishClickListener implements DialogInterface.OnClickListener {
    final ResultSendActivity activity;

    ResultSendFinishClickListener(ResultSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
