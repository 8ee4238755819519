/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationAvailability
 * (play-services-location), which needs the Play services app and can't run here. Own code; only
 * the member the app calls. Built by the stand-in client when its provider is enabled or disabled.
 */
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
