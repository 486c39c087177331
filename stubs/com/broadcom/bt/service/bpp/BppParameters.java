/*
 * Stand-in for the phone's Bluetooth stack service: the settings of one print job. It travels in
 * an Intent, so it is Parcelable.
 */
package com.broadcom.bt.service.bpp;

import android.os.Parcel;
import android.os.Parcelable;

public class BppParameters implements Parcelable {
    public final int Copies;
    public final int PagesPerSide;
    public final String MediaSize;
    public final int MediaType;
    public final int Orientation;
    public final int PageSides;
    public final int Quality;
    public final boolean UseRefChannel;
    public final boolean UsePreciseJob;

    public BppParameters(int copies, int pagesPerSide, String mediaSize, int mediaType, int orientation,
                         int pageSides, int quality, boolean useRefChannel, boolean usePreciseJob) {
        Copies = copies;
        PagesPerSide = pagesPerSide;
        MediaSize = mediaSize;
        MediaType = mediaType;
        Orientation = orientation;
        PageSides = pageSides;
        Quality = quality;
        UseRefChannel = useRefChannel;
        UsePreciseJob = usePreciseJob;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(Copies);
        out.writeInt(PagesPerSide);
        out.writeString(MediaSize);
        out.writeInt(MediaType);
        out.writeInt(Orientation);
        out.writeInt(PageSides);
        out.writeInt(Quality);
        out.writeInt(UseRefChannel ? 1 : 0);
        out.writeInt(UsePreciseJob ? 1 : 0);
    }

    public static final Creator<BppParameters> CREATOR = new Creator<BppParameters>() {
        public BppParameters createFromParcel(Parcel in) {
            return new BppParameters(in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt() != 0, in.readInt() != 0);
        }

        public BppParameters[] newArray(int size) {
            return new BppParameters[size];
        }
    };
}
