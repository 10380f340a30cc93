package unnamed;

/**
 * Why a pairing ended; FAIL_NONE when it gave a connection.
 */
public enum ConnectFailure {
    FAIL_NONE, FAIL_USER_CANCELED, FAIL_NETWORK_UNAVAILABLE
}
