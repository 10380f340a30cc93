package unnamed;

import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * The app's state as the process sees it; it only knows the application.
 */
public final class AppStateTracker {
    KMApplication app;

    public void init(KMApplication app) {
        this.app = app;
    }
}
