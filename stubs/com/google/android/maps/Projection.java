package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for Google Maps v1 (discontinued, not served): map points to and from the view's
 * pixels, linear around the centre, 2^zoom tiles of 256 pixels around the world.
 */
public final class Projection {
    private final MapView map;

    Projection(MapView map) {
        this.map = map;
    }

    private double microdegreesPerPixel() {
        return 360e6 / (256.0 * Math.pow(2, map.getZoomLevel()));
    }

    public Point toPixels(GeoPoint point, Point out) {
        if (out == null)
            out = new Point();
        GeoPoint centre = map.getMapCenter();
        // Linear in degrees; Maps v1 projects with Mercator, so latitudes differ.
        out.x = map.getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - centre.getLongitudeE6()) / microdegreesPerPixel());
        out.y = map.getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - centre.getLatitudeE6()) / microdegreesPerPixel());
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint centre = map.getMapCenter();
        return new GeoPoint(centre.getLatitudeE6() - (int) Math.round((y - map.getHeight() / 2) * microdegreesPerPixel()),
                centre.getLongitudeE6() + (int) Math.round((x - map.getWidth() / 2) * microdegreesPerPixel()));
    }
}
