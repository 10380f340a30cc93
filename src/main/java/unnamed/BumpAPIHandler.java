package unnamed;

import android.os.Handler;
import android.os.Message;

import com.bumptech.bumpapi.BumpAPI;

/**
 * Shows on the pairing screen what its callbacks post: 1 waiting, 2 connected, 3 error detail,
 * 4 recovering, 5 failure, 6 notice, 7 banner, 8 error text (the code that the manager is given),
 * 9 hide the banner.
 */
public final class BumpAPIHandler extends Handler {
    private final BumpAPI api;

    public BumpAPIHandler(BumpAPI api) {
        this.api = api;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: BumpAPI.dispatchShowWaiting(api); break;
            case 2: BumpAPI.dispatchShowReconnect(api); break;
            case 3: BumpAPI.dispatchShowErrorDetail(api, (String) msg.obj); break;
            case 4: BumpAPI.dispatchShowRecovering(api); break;
            case 5: BumpAPI.dispatchShowFailure(api, (String) msg.obj); break;
            case 6: BumpAPI.dispatchShowNotice(api, (String) msg.obj); break;
            case 7: BumpAPI.dispatchShowBanner(api, (CharSequence) msg.obj); break;
            case 8: api.showErrorText((String) msg.obj); break;
            case 9: BumpAPI.dispatchHideMessage(api); break;
        }
    }
}
