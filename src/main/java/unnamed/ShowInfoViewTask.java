package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.GoogleMapView;

/**
 * Shows the map's info bubble once the map has moved under it.
 */
public final class ShowInfoViewTask implements Runnable {
    private final GoogleMapView map;

    public ShowInfoViewTask(GoogleMapView map) {
        this.map = map;
    }

    @Override
    public void run() {
        // Must run on the UI thread, since it changes a view's visibility.
        GoogleMapView.getInfoView(map).setVisibility(View.VISIBLE);
        map.invalidateDelayed(0);
    }
}
