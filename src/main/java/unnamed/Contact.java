package unnamed;

/**
 * An address-book entry of the app's own contact list.
 */
public final class Contact {
    public String name;
    public String id;
    public String wmid;
    public String phone;
    public String purse;
    public String note;
    public String[] tags;
    public String[] purses;

    public Contact() {
    }

    public Contact(String name, String id, String phone, String[] tags) {
        this.name = name;
        this.id = id;
        this.phone = phone;
        this.tags = tags;
    }

    public Contact(String name, String phone, String purse, String note, String[] tags) {
        this.name = name;
        this.phone = phone;
        this.purse = purse;
        this.note = note;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return name;
    }
}
