package unnamed;

/**
 * The user of a Bump connection: data from the other phone, and the end of the connection.
 */
public interface ConnectionListener {
    void onDataReceived(byte[] data);

    void onDisconnected(DisconnectReason reason);
}
