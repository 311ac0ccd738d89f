/*
 * A Parcelable value describing a crop: four edges as fractions of the image plus a rotation,
 * exposed read-only through getters. The default is the whole image, 0..1 on both axes, with no
 * rotation.
 */
package com.lfj.crop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Written from its callers: the "com.lfj" crop library's crop settings: the kept rectangle (fractions of the
 * image) and the rotation, carried back from the crop screen.
 */
public class CropConfig implements Parcelable {
    private float left;
    private float top;
    private float right = 1f;
    private float bottom = 1f;
    private int rotation;

    public CropConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: left, top, right, bottom, rotation.
     * Changing one side without the other shifts every later value.
     */
    protected CropConfig(Parcel in) {
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        rotation = in.readInt();
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);
        dest.writeInt(rotation);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<CropConfig> CREATOR = new Creator<CropConfig>() {
        @Override
        public CropConfig createFromParcel(Parcel in) {
            return new CropConfig(in);
        }

        @Override
        public CropConfig[] newArray(int size) {
            return new CropConfig[size];
        }
    };
}
