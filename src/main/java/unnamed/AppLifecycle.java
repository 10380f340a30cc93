package unnamed;

import android.content.Context;
import android.content.Intent;

import ru.zalvolia.keeper.mobile.CheckMessages;
import ru.zalvolia.keeper.mobile.KMApplication;
import ru.zalvolia.keeper.mobile.Main;

/**
 * What the process does when it ends: the background message check stops with it; and the way
 * back to the login.
 */
public final class AppLifecycle {
    public static void showLoginScreen(Context context) {
        context.startActivity(new Intent(context, Main.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void onTerminate(KMApplication app) {
        if (CheckMessages.isRunning(app))
            CheckMessages.stop(app, false);
    }
}
