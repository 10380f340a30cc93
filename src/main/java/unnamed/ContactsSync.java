package unnamed;

import ru.zalvolia.keeper.mobile.KMApplication;

/**
 * Created with the application, which it keeps; nothing asks more of it.
 */
public final class ContactsSync {
    final KMApplication app;

    public ContactsSync(KMApplication app) {
        this.app = app;
    }
}
