package com.google.android.maps;

/**
 * Stand-in for Google Maps v1 (discontinued, not served): moves the map's centre and zoom at
 * once; the runnable of animateTo runs after the move.
 */
public final class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void animateTo(GeoPoint point) {
        // Jumps at once; Maps v1 animates the move.
        map.centre = point;
        map.requestLayout();
    }

    public void animateTo(GeoPoint point, Runnable done) {
        animateTo(point);
        map.post(done);
    }

    public int setZoom(int level) {
        map.zoom = Math.max(1, Math.min(21, level));
        map.requestLayout();
        return map.zoom;
    }

    /** The closest zoom at which the span fits the view (the screen, before the view's layout). */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        android.util.DisplayMetrics screen = map.getResources().getDisplayMetrics();
        int pixels = map.getWidth() > 0 ? Math.min(map.getWidth(), map.getHeight()) : Math.min(screen.widthPixels, screen.heightPixels);
        double span = Math.max(latSpanE6, lonSpanE6);
        setZoom((int) Math.floor(Math.log(360e6 * pixels / (256.0 * span)) / Math.log(2)));
    }
}
