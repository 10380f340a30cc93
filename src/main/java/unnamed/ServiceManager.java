package unnamed;

import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * Created with the application, which it keeps; nothing asks more of it.
 */
public final class ServiceManager {
    final KMApplication app;

    public ServiceManager(KMApplication app) {
        // Holds the application context, which lives as long as the process.
        this.app = app;
    }
}
