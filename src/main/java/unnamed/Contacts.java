package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.List;

/**
 * Finds the app's contact that has a WMID, with the phone book's photo of its phone number.
 */
public final class Contacts {
    public static ContactInfo find(String wmid, Context context) {
        for (Contact contact : (List<Contact>) ContactBook.getContacts(context)) {
            if (wmid.equals(contact.wmid))
                return new ContactInfo(contact.name, contact.phone == null ? null : photo(context, contact.phone));
        }
        return null;
    }

    private static Drawable photo(Context context, String phone) {
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor c = context.getContentResolver().query(lookup, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (c == null)
            return null;
        try {
            if (!c.moveToFirst())
                return null;
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)));
            return in == null ? null : Drawable.createFromStream(in, phone);
        } finally {
            c.close();
        }
    }
}
