/*
 * Keeps the map's markers in a list that the overlay base class reads by index through size and
 * createItem. A tapped marker is handed to the map view, which shows its details.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import ru.zalvolia.keeper.mobile.GoogleMapView;

/**
 * The map's markers; a tap on one shows its info bubble.
 */
public final class MapItemsOverlay extends ItemizedOverlay<OverlayItem> {
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();
    private final GoogleMapView map;

    public MapItemsOverlay(Context context, Drawable defaultMarker, GoogleMapView map) {
        super(defaultMarker);
        this.map = map;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
        // populate() must follow each change so the base class reads size and createItem again;
        // without it the new marker would be neither drawn nor tappable.
        populate();
    }

    @Override
    protected OverlayItem createItem(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    protected boolean onTap(int index) {
        map.showItemInfo(items.get(index));
        // Returning true marks the tap as handled.
        return true;
    }
}
