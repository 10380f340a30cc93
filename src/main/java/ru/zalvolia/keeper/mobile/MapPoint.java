package ru.zalvolia.keeper.mobile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place that the map marks: where it is, its title, up to three address lines, and its status
 * (1 active, anything else expired).
 */
public class MapPoint implements Parcelable {
    public static final Parcelable.Creator<MapPoint> CREATOR = new Parcelable.Creator<MapPoint>() {
        @Override
        public MapPoint createFromParcel(Parcel in) {
            MapPoint point = new MapPoint();
            point.latitude = in.readDouble();
            point.longitude = in.readDouble();
            point.title = in.readString();
            point.line1 = in.readString();
            point.line2 = in.readString();
            point.line3 = in.readString();
            point.status = in.readInt();
            return point;
        }

        @Override
        public MapPoint[] newArray(int size) {
            return new MapPoint[size];
        }
    };

    public double latitude;
    public double longitude;
    public String title;
    public String line1;
    public String line2;
    public String line3;
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(title);
        out.writeString(line1);
        out.writeString(line2);
        out.writeString(line3);
        out.writeInt(status);
    }
}
