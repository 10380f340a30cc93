package ru.zalvolia.keeper.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PhoneContactCreator;

/**
 * A number from the phone's address book, handed between activities as a Parcelable.
 */
public final class PhoneContact implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PhoneContactCreator();

    public final String name;
    public final String phone;
    public final String displayText;
    public boolean checked;

    public PhoneContact(String name, String phone) {
        this.name = name;
        this.phone = phone;
        this.displayText = name + "\n" + phone;
    }

    public PhoneContact(Parcel p) {
        this(p.readString(), p.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
    }
}
