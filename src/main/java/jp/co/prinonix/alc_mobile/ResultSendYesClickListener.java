/*
 * Dialog button listener that calls openStartScreen with false on the held ResultSendActivity, the
 * same call SelAddressActivity makes when launched from history.
 */
package jp.co.prinonix.alc_mobile;

import android.content.DialogInterface;

/**
 * 送信完了ダイアログの「はい」: 続けて次の測定のため開始画面を開く
 */
class ResultSendYesClickListener implements DialogInterface.OnClickListener {
    final ResultSendActivity activity;

    ResultSendYesClickListener(ResultSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openStartScreen(false);
    }
}
