/*
 * Holds the camera preview's orientation state as a Parcelable so CameraFragment can store it in a
 * Bundle and get it back after recreation. writeToParcel and the Parcel constructor must handle
 * the three fields in the same order: the portrait flag, then the display orientation, then the
 * layout orientation.
 */
package com.renlara.camera_capture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Camera preview orientation state of CameraFragment, kept across recreation.
 */
public class ImageParameters implements Parcelable {

    public boolean mIsPortrait;
    public int mDisplayOrientation;
    public int mLayoutOrientation;

    public ImageParameters() {
    }

    protected ImageParameters(Parcel in) {
        // The boolean travels as one byte, 1 for portrait and 0 otherwise, and any non-zero byte
        // reads back as true.
        mIsPortrait = in.readByte() != 0;
        mDisplayOrientation = in.readInt();
        mLayoutOrientation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsPortrait ? 1 : 0));
        dest.writeInt(mDisplayOrientation);
        dest.writeInt(mLayoutOrientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageParameters> CREATOR = new Creator<ImageParameters>() {
        @Override
        public ImageParameters createFromParcel(Parcel in) {
            return new ImageParameters(in);
        }

        @Override
        public ImageParameters[] newArray(int size) {
            return new ImageParameters[size];
        }
    };
}
