package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * Runs the application's scheduled updates on the main thread: message 5 carries the update
 * mask in arg1.
 */
public final class MainHandler extends Handler {
    private final KMApplication app;

    public MainHandler(KMApplication app) {
        // The main looper makes notifyUpdates run on the UI thread, whichever thread sends.
        super(Looper.getMainLooper());
        this.app = app;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages other than 5 are ignored.
        if (msg.what == 5)
            app.notifyUpdates(msg.arg1);
    }
}
