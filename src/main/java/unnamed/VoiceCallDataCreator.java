/*
 * Parcel creator for VoiceCallData: createFromParcel passes the parcel to VoiceCallData's parcel
 * constructor; newArray returns a null-filled array of that size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import ru.teldato.plugin.VoiceCallData;

/**
 * Rebuilds call data from a parcel.
 */
public final class VoiceCallDataCreator implements Parcelable.Creator<VoiceCallData> {
    @Override
    public VoiceCallData createFromParcel(Parcel in) {
        return new VoiceCallData(in);
    }

    @Override
    public VoiceCallData[] newArray(int size) {
        return new VoiceCallData[size];
    }
}
