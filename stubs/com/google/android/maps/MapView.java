/*
 * Stub of the Google Maps v1 MapView: unlike the library, it fetches and draws no map tiles,
 * keeping only the centre, zoom and overlays for layout and taps.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1 (discontinued, not served): it keeps the overlays, the centre and
 * the zoom and draws no map. Children with MapView.LayoutParams stand on their point; a tap goes
 * to the overlays, the top one first.
 */
public class MapView extends ViewGroup {
    GeoPoint centre = new GeoPoint(0, 0);
    int zoom = 1;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = 81;
        final GeoPoint point;
        final int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return centre;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * Street view and satellite modes are ignored here, while the library switched the map's tile
     * layers.
     */
    public void setStreetView(boolean on) {
    }

    public void setSatellite(boolean on) {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(widthSpec, heightSpec);
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point at = child.getLayoutParams() instanceof LayoutParams
                    ? projection.toPixels(((LayoutParams) child.getLayoutParams()).point, null) : new Point(0, child.getMeasuredHeight());
            int left = at.x - child.getMeasuredWidth() / 2;
            child.layout(left, at.y - child.getMeasuredHeight(), left + child.getMeasuredWidth(), at.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        GeoPoint tapped = projection.fromPixels((int) event.getX(), (int) event.getY());
        for (int i = overlays.size() - 1; i >= 0; i--)
            if (overlays.get(i).onTap(tapped, this))
                return true;
        return false;
    }
}
