/*
 * Shows the points from the launching intent's MAP_POINTS extra as markers on a map, adds a
 * my-location overlay, then zooms and centres on the markers' bounding box or on the last known
 * location. onCreate sets mapView and controller, calls showMarkers, and only afterwards inflates
 * the info bubble, so showMarkers copes with a null infoView. showItemInfo fills that bubble from
 * an overlay item, anchors it at the item's point and animates the map so the bubble ends up
 * centred.
 */
package ru.zalvolia.keeper.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.List;

import unnamed.CloseInfoClickListener;
import unnamed.DensityUtil;
import unnamed.MapItemsOverlay;
import unnamed.ShowInfoViewTask;

public class GoogleMapView extends MapActivity
{
	private MapView		mapView;
	private MapController controller;
	private MapItemsOverlay itemOverlay;
	private MyLocationOverlay locationOverlay;
	private List overlays;
	private View infoView;
	
	/**
	 * Starting bounds in microdegrees: each minimum starts high and each maximum low, so a point
	 * inside these limits replaces them when showMarkers compares.
	 */
	private static int minLatE6 = 81*1000000;
	private static int maxLatE6 = -81*1000000;
	private static int minLonE6 = 181*1000000;
	private static int maxLonE6 = -181*1000000;
	
	/**
	 * Takes the best enabled provider under empty criteria and returns its last fix; any
	 * exception, such as the one a null provider name causes when none is enabled, makes the
	 * result null.
	 */
	public static Location getLastLocation(Context context)
	{
		Location loc = null;
		try
		{
			LocationManager locMan = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
			String prov = locMan.getBestProvider(new Criteria(), true);
			loc = locMan.getLastKnownLocation(prov);
		}
		catch (Throwable ignored)
		{
		}
		
		return loc;
	}
	
	public static View getInfoView(GoogleMapView activity)
	{
		return activity.infoView;
	}
	
	/**
	 * Inflated with the map as parent for layout params but not attached, so showItemInfo can add
	 * it itself with MapView.LayoutParams.
	 */
	private void initInfoView(Activity ownerAct, MapView output)
	{
		LayoutInflater inflater = ownerAct.getLayoutInflater();
		infoView = inflater.inflate(2130903043, output, false);

		ImageButton ib = (ImageButton)infoView.findViewById(R.id.closeInfo);
		ib.setOnClickListener(new CloseInfoClickListener(this));
	}
	
	public void invalidateDelayed(int millis)
	{
		if (null != mapView)
		{
			mapView.postInvalidateDelayed(millis);
		}
	}
	
	public void showItemInfo(OverlayItem item)
	{
		// The bubble is detached first because addView below fails on a view that still has a
		// parent; it stays GONE here and the animation listener receives this activity.
		mapView.removeView(infoView);
		infoView.setVisibility(View.GONE);
		
		TextView tv = (TextView)infoView.findViewById(R.id.title);
		tv.setText(item.getTitle());
		
		tv = (TextView)infoView.findViewById(R.id.snippet);
		tv.setText(item.getSnippet());
		
		// Anchors the bubble's bottom centre at the item's geo point, 240 dp wide converted to
		// pixels, with height taken from its content.
		MapView.LayoutParams params = new MapView.LayoutParams(
                DensityUtil.toPx(this, 240),
                MapView.LayoutParams.WRAP_CONTENT,
                item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		infoView.setLayoutParams(params);
		
		mapView.addView(infoView);
		// The bubble is measured unconstrained first so getMeasuredHeight below has a value before
		// layout runs.
		infoView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		ShowInfoViewTask listener = new ShowInfoViewTask(this);
		Projection pj = mapView.getProjection();
		Point p = new Point();
		pj.toPixels(item.getPoint(), p);
		// The bubble rises above its anchor, so its middle lies half its height higher: an item at
		// pixel (200, 300) with a bubble 120 px tall gives (200, 240), which animateTo then
		// centres.
		p.offset(0, -(infoView.getMeasuredHeight()/2));//offset center
		GeoPoint gp = pj.fromPixels(p.x, p.y);
		controller.animateTo(gp, listener);
	}
	
	public void showMarkers(Parcelable[] points)
	{
		// Markers are rebuilt from scratch: the old bubble is detached and every overlay,
		// including any earlier location overlay, is cleared.
		if (null != infoView)
		{
			mapView.removeView(infoView);
		}
		
		overlays = mapView.getOverlays();
		overlays.clear();
		
		Resources res = getResources();
		Drawable activeMarker = res.getDrawable(2130837687);
		Drawable expiredMarker = res.getDrawable(2130837687);
		Drawable[] markers = { activeMarker, expiredMarker };
		
		for (int idx = 0; idx<markers.length; ++idx)
		{ // Необходимо задать границы маркера.
			Drawable marker = markers[idx];
			// Drawables draw into their bounds, which start empty; intrinsic size keeps each image
			// unscaled.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		}

		int minLat = GoogleMapView.minLatE6, maxLat = GoogleMapView.maxLatE6, newLat;
		int minLon = GoogleMapView.minLonE6, maxLon = GoogleMapView.maxLonE6, newLon;
		
		// A null array clears itemOverlay, but an empty one leaves it as it was, which on the
		// first call from onCreate is still null.
		if (null != points)
		{
			final int nPoints = points.length;
			if (nPoints > 0)
			{
				itemOverlay = new MapItemsOverlay(this, activeMarker, this);
				StringBuilder sb = new StringBuilder(128);
				for (int pIdx = 0; pIdx<nPoints; ++pIdx)
				{
					MapPoint mp = (MapPoint)points[pIdx];
					if (null != mp)
					{
						// Degrees become truncated microdegrees: 12.5 gives 12500000.
						newLat = (int)(mp.latitude*1000000);
						newLon = (int)(mp.longitude * 1000000);
						
						minLat = minLat > newLat ? newLat : minLat;
						maxLat = maxLat < newLat ? newLat : maxLat;
						minLon = minLon > newLon ? newLon : minLon;
						maxLon = maxLon < newLon ? newLon : maxLon;
						
						// The snippet joins the non-empty address lines with newlines, so line1 A,
						// a null line2 and line3 B give A, newline, B; with no lines the title is
						// used.
						sb.setLength(0);
						String[] addressParts = { mp.line1, mp.line2, mp.line3 };
						for (int idx = 0; idx<addressParts.length; ++idx)
						{
							String part = addressParts[idx];
							if (null != part && part.length() > 0)
							{
								if (sb.length() > 0)
								{
									sb.append('\n');
								}
								sb.append(part);
							}
						}

						if (0 == sb.length())
						{
							sb.append(mp.title);
						}
						OverlayItem item = new OverlayItem(new GeoPoint(newLat, newLon), mp.title, sb.toString());
						item.setMarker((1 == mp.status ? activeMarker : expiredMarker));
						itemOverlay.addItem(item);
					}
				}
				overlays.add(itemOverlay);
			}
		}
		else
		{
			itemOverlay = null;
		}
		
		locationOverlay = new MyLocationOverlay(this, mapView);
		locationOverlay.enableCompass();
		locationOverlay.enableMyLocation();
		locationOverlay.getLastFix();
		
		overlays.add(locationOverlay);

		// повоначать карту к последней известной локации, или к ней же, если зумить не к чему
		Location loc = getLastLocation(this);
		if (null != loc)
		{
			locationOverlay.onLocationChanged(loc);
		}
		
		if (null != itemOverlay)
		{
			// With one point, or all points on one latitude or longitude, the box has no area, so
			// the last known location is added to widen it.
			if ((maxLat == minLat || maxLon == minLon) && null != loc)
			{ // the points span no area: include the last known location in the bounds
				newLat = (int)(loc.getLatitude()*1000000);
				newLon = (int)(loc.getLongitude()*1000000);
				
				minLat = minLat > newLat ? newLat : minLat;
				maxLat = maxLat < newLat ? newLat : maxLat;
				minLon = minLon > newLon ? newLon : minLon;
				maxLon = maxLon < newLon ? newLon : maxLon;
			}
			
			// If the box is still flat, zoom and centre are left as they were.
			if (maxLat != minLat && maxLon != minLon)
			{
				// shrink the bounds slightly on each side
				if (maxLat - minLat > 64)
				{
					minLat += 32;
					maxLat -= 32;
				}
				
				if (maxLon - minLon > 64)
				{
					minLon += 32;
					maxLon -= 32;
				}

				controller.zoomToSpan(maxLat-minLat, maxLon-minLon);
				// Centre is the box's midpoint: latitudes 55000000 and 55010000 give 55005000.
				controller.animateTo(new GeoPoint((maxLat+minLat)/2,(maxLon+minLon)/2));
			}
		}
		else
		{
			// Without an item overlay the zoom is fixed, centred on the last location when one
			// exists.
			controller.setZoom(15);
			if (null != loc)
			{
				controller.animateTo(new GeoPoint((int)(loc.getLatitude()*1000000), (int)(loc.getLongitude()*1000000)));
			}
		}
	}
	
	@Override
	protected boolean isRouteDisplayed()
	{
		return true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The title feature is requested before setContentView, as Android requires; the extra is
        // read inside try so any failure leaves points null and the map still opens.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // убрать title.
        setContentView(2130903062);
        
        mapView = (MapView) findViewById(R.id.mapv);
        controller = mapView.getController();
        mapView.setStreetView(true);
        mapView.setSatellite(false);

        Parcelable[] points = null;
        try
        {
        	points = getIntent().getParcelableArrayExtra("MAP_POINTS");
        }
        catch (Throwable ignored)
        {
        }
        
        showMarkers(points);

        initInfoView(this, mapView);
        
        // Redraw
        invalidateDelayed(1000);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back is reported as not handled and is not passed to MapActivity; every other key goes
    	// to super.
    	if (KeyEvent.KEYCODE_BACK == keyCode)
    	{
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
