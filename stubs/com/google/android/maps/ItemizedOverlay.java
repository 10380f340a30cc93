package com.google.android.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Maps v1 (discontinued, not served): a layer of markers, each drawn with
 * its bottom centre on its point; a tap on a marker goes to onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private int populated;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int index);

    public abstract int size();

    protected final void populate() {
        populated = size();
    }

    public final Item getItem(int index) {
        // Builds a new item each call; Maps v1 returns the one populate() cached.
        return createItem(index);
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        for (int i = populated - 1; i >= 0; i--) {
            Item item = createItem(i);
            Drawable marker = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
            Point at = mapView.getProjection().toPixels(item.getPoint(), null);
            Rect bounds = new Rect(at.x - marker.getIntrinsicWidth() / 2, at.y - marker.getIntrinsicHeight(),
                    at.x + marker.getIntrinsicWidth() / 2, at.y);
            if (bounds.contains(tap.x, tap.y))
                return onTap(i);
        }
        return false;
    }
}
