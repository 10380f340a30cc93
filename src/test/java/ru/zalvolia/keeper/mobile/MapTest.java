/*
 * Starts GoogleMapView with two parcelled MapPoints in the MAP_POINTS extra. It checks the
 * overlay's item count, the map centre, that both points fall inside the view, and that tapping a
 * point opens its info bubble while the close button hides it.
 */
package ru.zalvolia.keeper.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MapItemsOverlay;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Builds a MapPoint with status 1. line1 may be null, as the Kiosk point shows.
     */
    private static MapPoint point(double latitude, double longitude, String title, String line1) {
        MapPoint point = new MapPoint();
        point.latitude = latitude;
        point.longitude = longitude;
        point.title = title;
        point.line1 = line1;
        point.status = 1;
        return point;
    }

    @Test
    public void mapMarksThePointsFitsThemAndShowsTheTappedOnesBubble() {
        Intent start = new Intent().putExtra("MAP_POINTS", new Parcelable[]{
                point(55.75, 37.60, "Office", "Tverskaya 1"), point(55.70, 37.50, "Kiosk", null)});
        GoogleMapView map = Robolectric.buildActivity(GoogleMapView.class, start).setup().get();
        MapView view = map.findViewById(R.id.mapv);
        assertEquals(2, ((MapItemsOverlay) view.getOverlays().get(0)).size());
        // The centre is the midpoint of the two points, in microdegrees. For latitude, (55.75 +
        // 55.70) / 2 = 55.725, which is 55725000. For longitude, (37.60 + 37.50) / 2 = 37.55,
        // which is 37550000.
        assertEquals(55725000, view.getMapCenter().getLatitudeE6());
        assertEquals(37550000, view.getMapCenter().getLongitudeE6());
        Point office = view.getProjection().toPixels(new GeoPoint(55750000, 37600000), null);
        Point kiosk = view.getProjection().toPixels(new GeoPoint(55700000, 37500000), null);
        // Office lies north-east of Kiosk. So Office's right and top edges and Kiosk's left and
        // bottom edges are the four bounds needed to show that both points are on screen.
        assertTrue(office.x < view.getWidth() && kiosk.x >= 0 && kiosk.y < view.getHeight() && office.y >= 0);

        // The tap is sent as a down event and an up event five pixels above Office's projected
        // pixel. The main looper is then idled so the bubble is updated before it is read.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, office.x, office.y - 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, office.x, office.y - 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View bubble = GoogleMapView.getInfoView(map);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Office", ((TextView) bubble.findViewById(R.id.title)).getText().toString());
        assertEquals("Tverskaya 1", ((TextView) bubble.findViewById(R.id.snippet)).getText().toString());
        bubble.findViewById(R.id.closeInfo).performClick();
        assertEquals(View.GONE, bubble.getVisibility());
    }
}
