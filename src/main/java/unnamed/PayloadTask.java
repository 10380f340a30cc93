package unnamed;

import com.bumptech.bumpapi.BumpConnection;

/**
 * Hands data from the other phone to the connection's listener on the listener's thread.
 */
public final class PayloadTask implements Runnable {
    private final BumpConnection connection;
    private final byte[] data;

    public PayloadTask(BumpConnection connection, byte[] data) {
        this.connection = connection;
        this.data = data;
    }

    @Override
    public void run() {
        // The listener is read when the task runs, not when it was made, so a listener removed in
        // the meantime gets nothing.
        ConnectionListener listener = BumpConnection.getListener(connection);
        if (listener != null)
            listener.onDataReceived(data);
    }
}
