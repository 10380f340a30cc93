package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id, as the system gives it to this app.
 */
public final class DeviceIdProvider {
    public String getDeviceId(Context context) {
        // String.valueOf turns a null id into the text "null".
        return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
