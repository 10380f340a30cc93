package unnamed;

import android.app.Activity;

/**
 * What a screen started on its own does first: it takes the orientation that the interface
 * settings chose.
 */
public final class AppSetup {
    public static void init(Activity activity) {
        OrientationUtil.applyOrientation(activity, Prefs.getScreenOrientation(activity));
    }
}
