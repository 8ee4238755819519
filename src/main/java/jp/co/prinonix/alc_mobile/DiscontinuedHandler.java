/*
 * Handler on the main looper. Message 0 opens the service-end screen and finishes the current
 * activity; any other message code is ignored.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * メッセージ0を受けたら、サービス終了通知画面を表示
 */
class DiscontinuedHandler extends Handler {
    final SnapPhotoBaseActivity activity;

    DiscontinuedHandler(SnapPhotoBaseActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 0)
        {
            Intent intent = new Intent(this.activity, DiscontinuedActivity.class);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }
}
