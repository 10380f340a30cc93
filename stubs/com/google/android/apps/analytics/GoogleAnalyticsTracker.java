package com.google.android.apps.analytics;

/**
 * Stand-in for the discontinued Google Analytics SDK v1, which no registry serves: the
 * analytics service is not rebuilt, so events go nowhere.
 */
public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The event is dropped here, while the library's tracker stores it for a later dispatch.
     */
    public void trackEvent(String category, String action, String label, int value) {
    }
}
