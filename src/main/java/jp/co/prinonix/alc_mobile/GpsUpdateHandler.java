/*
 * Main-looper handler for the GPS timeout. Message 100 stops location updates first and then shows
 * the GPS error dialog; other codes are ignored.
 */
package jp.co.prinonix.alc_mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class GpsUpdateHandler extends Handler {
    final GetGpsActivity activity;

    GpsUpdateHandler(GetGpsActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 100)
        {
            this.activity.stopGps();
            this.activity.showGpsErrorDialog();
        }
    }
}
