package com.google.android.maps;

/**
 * Stand-in for Google Maps v1 (discontinued, not served): a layer of the map that may take taps.
 */
public abstract class Overlay {
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
