package unnamed;

/**
 * The pairing's progress, as the Bump manager reports it to the pairing screen.
 */
public interface BumpListener {
    void onSearching();

    void onBumped();

    void onConnectFinished(ConnectFailure reason);

    void onConnectionLost();

    void onFailure(String status);
}
