package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A contact as a notification shows it: the name, and the photo from the phone book if any.
 */
public final class ContactInfo {
    public final String name;
    public final Drawable avatar;

    ContactInfo(String name, Drawable avatar) {
        this.name = name;
        this.avatar = avatar;
    }
}
