package unnamed;

/**
 * An entry of the app's own contact list: its name, WMID, phone, note and letter-prefixed purse
 * numbers ("Z123…").
 */
public final class Contact {
    public String name;
    public String wmid;
    public String phone;
    public String note;
    public String[] purses;
    /** The region that a call notification names; the book does not keep one. */
    public String region;

    public Contact() {
    }

    public Contact(String name, String wmid, String phone, String[] purses) {
        this.name = name;
        this.wmid = wmid;
        this.phone = phone;
        this.purses = purses;
    }

    public Contact(String name, String phone, String wmid, String note, String[] purses) {
        this(name, wmid, phone, purses);
        this.note = note;
    }

    @Override
    public String toString() {
        return name;
    }
}
