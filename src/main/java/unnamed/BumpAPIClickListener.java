package unnamed;

import android.view.View;

import com.bumptech.bumpapi.BumpAPI;

import ru.zalvolia.keeper.mobile.R;

/**
 * The pairing screen's buttons: cancel, simulate a bump, edit the name, and the failure's retry
 * and cancel.
 */
public final class BumpAPIClickListener implements View.OnClickListener {
    private final BumpAPI api;

    public BumpAPIClickListener(BumpAPI api) {
        this.api = api;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.simulateButton)
            BumpAPI.dispatchCheckDeviceId(api, v);
        else if (id == R.id.editNameButton)
            BumpAPI.dispatchOpenEditor(api, v);
        else if (id == R.id.retryButton)
            BumpAPI.dispatchShowWaiting(api);
        else
            BumpAPI.dispatchCancelFromView(api, v);
    }
}
