package unnamed;

import android.view.View;

import ru.zalvolia.keeper.mobile.GoogleMapView;

/**
 * The close button of the map's info bubble hides it.
 */
public final class CloseInfoClickListener implements View.OnClickListener {
    private final GoogleMapView map;

    public CloseInfoClickListener(GoogleMapView map) {
        this.map = map;
    }

    @Override
    public void onClick(View v) {
        GoogleMapView.getInfoView(map).setVisibility(View.GONE);
    }
}
