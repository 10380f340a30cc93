package unnamed;

import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * Created with the application, which it keeps; nothing asks more of it.
 */
public final class ServerSync {
    final KMApplication app;

    public ServerSync(KMApplication app) {
        // Holds the application context, which lives as long as the process.
        this.app = app;
    }
}
