package unnamed;

import android.content.Context;

/**
 * The value that the voice service hands out: the registered phone (null before the
 * registration), or in its converted form the phone's MD5, which does not show the number.
 */
public final class ValueHelper {
    private final Context context;

    public ValueHelper(Context context) {
        this.context = context;
    }

    public String read() {
        // Until registration this is null, even when a phone number is stored.
        return !Prefs.isRegistrationNeeded(context) ? Prefs.getString(context, Prefs.PHONE_NUMBER, null) : null;
    }

    public String convert(String value) {
        // This gives the hash of the value, so the number itself is not handed out.
        return Md5Util.md5(value);
    }
}
