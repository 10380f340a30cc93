package unnamed;

/**
 * Texts that the Bump manager has for the pairing screen on the way.
 */
public interface BumpStatusListener {
    void onNotice(String status);

    void onError(String status);

    void onMessage(String status);

    void onStatus(String status);
}
