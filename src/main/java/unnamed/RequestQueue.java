package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the Bump connection's requests off the UI thread, each on its own thread, so a long poll
 * does not hold back a send. A stopped queue takes no more requests; the next getInstance gives
 * a new one.
 */
public final class RequestQueue {
    private static RequestQueue instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized RequestQueue getInstance() {
        if (instance == null)
            instance = new RequestQueue();
        return instance;
    }

    public void add(Request request) {
        try {
            executor.execute(request);
        } catch (java.util.concurrent.RejectedExecutionException stopped) {
        }
    }

    public void stop() {
        synchronized (RequestQueue.class) {
            if (instance == this)
                instance = null;
        }
        executor.shutdownNow();
    }
}
