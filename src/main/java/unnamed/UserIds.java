package unnamed;

/**
 * The latest ids of the user's messages, operations and invoices at the server, and the kinds
 * that changed since the last check (1 messages, 2 operations, 4 invoices).
 */
public final class UserIds extends BaseReply {
    /**
     * Bit i is set when the i-th id differs from the stored one.
     */
    public int notificationFlags;
    public String lastIds;

    public int getErrorCode() {
        return getStatus();
    }
}
