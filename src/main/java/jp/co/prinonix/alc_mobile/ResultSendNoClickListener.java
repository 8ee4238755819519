package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * 送信完了ダイアログの「いいえ」: 画面を閉じる
 */
class ResultSendNoClickListener implements DialogInterface.OnClickListener {
    final ResultSendActivity activity;

    ResultSendNoClickListener(ResultSendActivity paramResultSendActivity) {
        this.activity = paramResultSendActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.finish();
    }
}
