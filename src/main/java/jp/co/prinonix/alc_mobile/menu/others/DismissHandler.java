/*
 * Runs on the given looper and redraws the current page for each rendered bitmap. Message 1, which
 * BitmapRenderTask sends for the first bitmap of a run, also closes the progress dialog.
 */
package jp.co.prinonix.alc_mobile.menu.others;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DismissHandler extends Handler {
    final QrCodeDisplayActivity activity;

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.activity.refreshPage();
                if (this.activity.dialog != null) {
                    this.activity.dialog.dismiss();
                }
                break;
            case 2:
                this.activity.refreshPage();
                break;
        }
    }

    DismissHandler(QrCodeDisplayActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }
}
