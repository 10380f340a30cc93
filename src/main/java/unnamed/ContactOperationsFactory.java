package unnamed;

import ru.phone.IPhoneContactOperations;

/**
 * Makes the app's operations on the phone's address book.
 */
public final class ContactOperationsFactory {
    public Object create() {
        return new IPhoneContactOperations() {
        };
    }
}
