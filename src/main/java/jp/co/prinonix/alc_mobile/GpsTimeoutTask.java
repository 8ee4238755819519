/*
 * Timer task that adds one to the activity's tick count on each run. From the 60th tick on, each
 * run posts message 100 to the activity's handler, so how long that takes depends on the schedule
 * period.
 */
package jp.co.prinonix.alc_mobile;

import java.util.TimerTask;

/**
 * GPS取得処理のウォッチドッグ・タイマ
 */
class GpsTimeoutTask extends TimerTask {
    final GetGpsActivity activity;

    GpsTimeoutTask(GetGpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mTickCount++;
        if(this.activity.mTickCount >= 60) {
            this.activity.mHandler.obtainMessage(100).sendToTarget();
        }
    }
}
