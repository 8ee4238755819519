/*
 * Handles countdown ticks for the result-receiving screen on the main looper. Message 100 with a
 * positive arg1 shows the seconds left. Zero or less disconnects Bluetooth, opens the
 * communication error screen and finishes this one. Other message codes are ignored.
 */
package jp.co.prinonix.alc_mobile;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CountdownHandler extends Handler {
    final ResultRecvActivity activity;

    CountdownHandler(ResultRecvActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 100)
        {
            // E.g. arg1 3 shows the "left" string, then 3, then the "sec" string.
            if(msg.arg1 > 0){
                this.activity.countView.setText(this.activity.getString(R.string.left) + msg.arg1 + this.activity.getString(R.string.sec));
            }else{
                this.activity.disconnectBluetooth();
                // 通信エラー画面へ遷移する
                Intent intent = new Intent(this.activity, ComErrActivity.class);
                this.activity.startActivity(intent);
                this.activity.finish();
            }
        }
    }
}
