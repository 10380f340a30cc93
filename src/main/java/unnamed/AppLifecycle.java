package unnamed;

import ru.zalvolia.keeper.mobile.CheckMessages;
import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * What the process does when it ends: the background message check stops with it.
 */
public final class AppLifecycle {
    public static void onTerminate(KMApplication app) {
        if (CheckMessages.c(app))
            CheckMessages.a(app, false);
    }
}
