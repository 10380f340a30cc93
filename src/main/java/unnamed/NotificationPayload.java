package unnamed;

/**
 * A push message: its type ("m", "p", "i" or a call type), the account it is for and its text.
 */
public final class NotificationPayload {
    /**
     * Each field is null when the payload lacks that key.
     */
    public String type;
    public String account;
    public String message;
}
