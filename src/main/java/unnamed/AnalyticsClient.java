package unnamed;

import android.content.Context;

/**
 * Client of the analytics service, which is not rebuilt here: it keeps the app's key and sends
 * nothing.
 */
public final class AnalyticsClient {
    final Context context;
    final String key;

    public AnalyticsClient(Context context, String key) {
        this.context = context;
        this.key = key;
    }
}
