/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationCallback
 * (play-services-location), which needs the Play services app and can't run here. Own code; the
 * two callbacks the app overrides, called by the stand-in FusedLocationProviderClient.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
