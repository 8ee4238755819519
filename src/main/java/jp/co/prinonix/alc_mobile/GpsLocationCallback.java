/*
 * Receives updates from the fused location library. Each location result is passed straight to the
 * activity's own onLocationResult. Availability changes are only logged, so a lost signal does not
 * by itself stop the timeout task from counting.
 */
package jp.co.prinonix.alc_mobile;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import jp.co.prinonix.alc_mobile.message.AppLog;

/**
 * GPSから現在地が流れてくると呼ばれる
 */
class GpsLocationCallback extends LocationCallback {
    final GetGpsActivity activity;

    GpsLocationCallback(GetGpsActivity activity) {
        this.activity = activity;
    }

    /**
     * GPSから現在地が取得できると呼ばれる
     */
    @Override
    public void onLocationResult(LocationResult result) {
        this.activity.onLocationResult(result);
    }

    /**
     * 現在地の取得状況が通知される
     */
    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        AppLog.logDebug(GetGpsActivity.TAG, new StringBuilder("onLocationAvailability: isLocationAvailable=")
                .append(availability.isLocationAvailable()).toString());
    }
}
