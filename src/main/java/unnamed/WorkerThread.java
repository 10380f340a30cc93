package unnamed;

import com.bumptech.bumpapi.BumpAPI;

/**
 * Opens the Bump session for the pairing screen before it shows.
 */
public final class WorkerThread extends Thread {
    private final BumpAPI api;

    public WorkerThread(BumpAPI api) {
        this.api = api;
    }

    @Override
    public void run() {
        // openSession runs on this thread, not on the caller's.
        BumpAPI.getManager(api).openSession();
    }
}
