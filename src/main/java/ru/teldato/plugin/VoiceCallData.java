/*
 * Parcelable record of one voice call, with ten string fields and a long duration, for passing
 * between processes. The Parcel constructor and writeToParcel must keep the same field order, with
 * duration between state and message. Null strings travel as empty text, and equality and hashing
 * use only id.
 */
package ru.teldato.plugin;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.VoiceCallDataCreator;

public class VoiceCallData implements Parcelable {
    /**
     * Creator the platform uses to rebuild instances from a Parcel; it is declared without a type
     * argument.
     */
    public static final Parcelable.Creator CREATOR = new VoiceCallDataCreator();

    public String id; //0 
    public String from; //1 
    public String to; //2 
    public String startTime; //3 
    public String callerName; //4 
    public String calleeName; //5 
    public String region; //6 
    public String status; //7 
    public String state; //8 
    public long duration; //9 
    public String message; //10
    
    /**
     * Reads in exactly the order writeToParcel writes, so reordering either side shifts every
     * later field.
     */
    public VoiceCallData(final Parcel in) {
        this.id = this.readField(in);
        this.from = this.readField(in);
        this.to = this.readField(in);
        this.startTime = this.readField(in);
        this.callerName = this.readField(in);
        this.calleeName = this.readField(in);
        this.region = this.readField(in);
        this.status = this.readField(in);
        this.state = this.readField(in);
        this.duration = in.readLong();
        this.message = this.readField(in);

    }
    
    public VoiceCallData() {
    }
    
    public VoiceCallData(final String id) {
        this.id = id;
    }

    private String readField(final Parcel in) {
        final String value = in.readString();
        // Maps empty text back to null, so a field sent as "" also arrives as null.
        return value == null || value.length() == 0 ? null : value;
    }

    private void writeField(final Parcel out, final String value) {
        // Null is written as empty text, which readField turns back into null.
        out.writeString(value == null ? "" : value);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj instanceof VoiceCallData) {
                final VoiceCallData data = (VoiceCallData) obj;
                // Same id means equal whatever the other fields hold, and two null ids also count
                // as equal.
                result = this.id == null ? data.id == null : this.id.equals(data.id);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // With a null id this falls back to the identity hash from Object.
        return this.id != null ? this.id.hashCode() : super.hashCode();
    }
    
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        this.writeField(out, this.id);
        this.writeField(out, this.from);
        this.writeField(out, this.to);
        this.writeField(out, this.startTime);
        this.writeField(out, this.callerName);
        this.writeField(out, this.calleeName);
        this.writeField(out, this.region);
        this.writeField(out, this.status);
        this.writeField(out, this.state);
        // Duration stays ninth to match the readLong in the Parcel constructor.
        out.writeLong(this.duration);
        this.writeField(out, this.message);
    }
}
