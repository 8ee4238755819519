/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices
 * (play-services-location), which needs the Play services app and can't run here. Own code; only
 * the member the app calls. Fixes come from android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
