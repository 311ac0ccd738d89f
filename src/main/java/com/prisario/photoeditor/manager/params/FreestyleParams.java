/*
 * Parcelable launch parameters for the freestyle screen with no fields of their own: the Parcel
 * constructor and writeToParcel just delegate to the superclass, and CREATOR rebuilds instances
 * through the protected constructor. A field added here must be written after the super call and
 * read back in the same order.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Start parameters of the freestyle collage screen.
 */
public class FreestyleParams extends BaseParams<FreestyleParams> {
    public static final String TAG = "FreestyleParams";

    public FreestyleParams() {
    }

    protected FreestyleParams(Parcel in) {
        super(in);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    public static final Creator<FreestyleParams> CREATOR = new Creator<FreestyleParams>() {
        @Override
        public FreestyleParams createFromParcel(Parcel in) {
            return new FreestyleParams(in);
        }

        @Override
        public FreestyleParams[] newArray(int size) {
            return new FreestyleParams[size];
        }
    };
}
