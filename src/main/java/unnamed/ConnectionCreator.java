package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.bumpapi.BumpConnection;

/**
 * Rebuilds a Bump connection handed over in a parcel.
 */
public final class ConnectionCreator implements Parcelable.Creator<BumpConnection> {
    @Override
    public BumpConnection createFromParcel(Parcel in) {
        return new BumpConnection(in, this);
    }

    @Override
    public BumpConnection[] newArray(int size) {
        return new BumpConnection[size];
    }
}
