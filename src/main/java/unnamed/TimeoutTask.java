/*
 * When run, reads the connection's current listener and tells it the other user was lost. It does
 * nothing if no listener is set.
 */
package unnamed;

import com.bumptech.bumpapi.BumpConnection;

/**
 * Tells the connection's listener that the other phone stopped answering.
 */
public final class TimeoutTask implements Runnable {
    private final BumpConnection connection;

    public TimeoutTask(BumpConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        ConnectionListener listener = BumpConnection.getListener(connection);
        if (listener != null)
            listener.onDisconnected(DisconnectReason.END_OTHER_USER_LOST);
    }
}
