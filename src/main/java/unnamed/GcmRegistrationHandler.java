package unnamed;

import android.content.Context;

/**
 * Keeps the push registration id of this device while it is registered.
 */
public final class GcmRegistrationHandler {
    public static final String KEY = "GcmRegistrationId";

    public static void handleRegistered(Context context, String regId) {
        Prefs.putString(context, KEY, regId);
    }

    public static void handleUnregistered(Context context, String regId) {
        // The id passed in is not compared; the stored key is removed regardless.
        Prefs.removeKey(context, KEY);
    }
}
