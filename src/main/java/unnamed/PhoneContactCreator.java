/*
 * Parcelable creator that rebuilds a PhoneContact from a Parcel through its Parcel constructor and
 * allocates typed PhoneContact arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import ru.zalvolia.keeper.mobile.PhoneContact;

public final class PhoneContactCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        return new PhoneContact(p);
    }
    @Override
    public final Object[] newArray(int size) {
        return new PhoneContact[size];
    }
}
