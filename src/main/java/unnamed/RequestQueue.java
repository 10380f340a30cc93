package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the Bump connections' requests off the UI thread: the long polls each on a thread of
 * their own, so a poll does not hold back a send, and the sends ("api_post_data") of every
 * connection one after the other, in the order they came. Each caller gets a queue of its own:
 * stopping it drops the requests that it holds and no other's.
 */
public final class RequestQueue {
    /**
     * Shared by every queue: polls from all callers run in parallel, and sends from all callers
     * run in one order.
     */
    private static final ExecutorService polls = Executors.newCachedThreadPool();
    private static final ExecutorService sends = Executors.newSingleThreadExecutor();

    private final List<Future<?>> running = new ArrayList<Future<?>>();
    private boolean stopped;

    public static RequestQueue getInstance() {
        // Each call makes a new queue, so stop affects only that queue's requests.
        return new RequestQueue();
    }

    public synchronized void add(Request request) {
        if (stopped)
            return;
        // Dropping finished futures keeps the list from growing with every request.
        running.removeIf(Future::isDone);
        running.add(("api_post_data".equals(request.getName()) ? sends : polls).submit(request));
    }

    public synchronized void stop() {
        stopped = true;
        for (Future<?> request : running)
            request.cancel(false);
        running.clear();
    }
}
