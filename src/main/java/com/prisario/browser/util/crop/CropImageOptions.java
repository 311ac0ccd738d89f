/*
 * Holds the crop screen's settings as public fields with defaults: rotate and flip shown, JPEG at
 * quality 90, no resizing, rotateDegrees 90. The Parcel constructor reads each field in the exact
 * order writeToParcel writes it. Adding or moving a field therefore means changing both methods.
 */
package com.prisario.browser.util.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of the crop screen (CropImageActivity), passed in its "CROP_IMAGE_EXTRA_OPTIONS".
 */
public class CropImageOptions implements Parcelable {

    public boolean showRotate = true;
    public boolean showFlip = true;
    public CharSequence saveTitle;
    public int saveIconRes;
    /** Initial crop rectangle in image pixels; null keeps the whole image. */
    public Rect cropRect;
    /** Initial rotation; -1 keeps the image as loaded. */
    public int rotation = -1;
    public boolean skipCropping;
    public Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    public int outputQuality = 90;
    public int reqWidth;
    public int reqHeight;
    public CropImageView.RequestSizeOptions requestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    public String outputDirectory;
    public int rotateDegrees = 90;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        showRotate = in.readByte() != 0;
        showFlip = in.readByte() != 0;
        // saveTitle is written as a plain String, so any text styling is lost; null stays null.
        saveTitle = (CharSequence) in.readValue(CharSequence.class.getClassLoader());
        saveIconRes = in.readInt();
        cropRect = in.readParcelable(Rect.class.getClassLoader());
        rotation = in.readInt();
        skipCropping = in.readByte() != 0;
        // The format travels by enum name, so valueOf restores it whatever the order of the
        // constants.
        outputFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputQuality = in.readInt();
        reqWidth = in.readInt();
        reqHeight = in.readInt();
        // The size option travels by ordinal, so both sides must share the same constant order;
        // e.g. ordinal 2 reads back as RESIZE_INSIDE.
        requestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        outputDirectory = in.readString();
        rotateDegrees = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 for true, and any non-zero byte reads back as
        // true.
        dest.writeByte((byte) (showRotate ? 1 : 0));
        dest.writeByte((byte) (showFlip ? 1 : 0));
        dest.writeValue(saveTitle == null ? null : saveTitle.toString());
        dest.writeInt(saveIconRes);
        // A null cropRect is written as null and read back as null, which keeps the whole image.
        dest.writeParcelable(cropRect, flags);
        dest.writeInt(rotation);
        dest.writeByte((byte) (skipCropping ? 1 : 0));
        dest.writeString(outputFormat.name());
        dest.writeInt(outputQuality);
        dest.writeInt(reqWidth);
        dest.writeInt(reqHeight);
        dest.writeInt(requestSizeOptions.ordinal());
        dest.writeString(outputDirectory);
        dest.writeInt(rotateDegrees);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
