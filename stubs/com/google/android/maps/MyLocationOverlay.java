package com.google.android.maps;

import android.content.Context;
import android.location.Location;

/**
 * Stand-in for Google Maps v1 (discontinued, not served): the layer of the phone's own place; it
 * keeps the last fix that it is given.
 */
public class MyLocationOverlay extends Overlay {
    private Location lastFix;

    public MyLocationOverlay(Context context, MapView mapView) {
    }

    public boolean enableCompass() {
        return true;
    }

    public boolean enableMyLocation() {
        // No location updates, unlike Maps v1.
        return true;
    }

    public Location getLastFix() {
        return lastFix;
    }

    public void onLocationChanged(Location location) {
        lastFix = location;
    }
}
