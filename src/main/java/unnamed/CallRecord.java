package unnamed;

/**
 * The call that a call push tells of.
 */
public final class CallRecord {
    public String id;
    public String status;
    public String state;
    public long duration;
}
