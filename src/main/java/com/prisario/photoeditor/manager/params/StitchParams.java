/*
 * Parcelable launch parameters for the stitch screen with no fields beyond the superclass: both
 * Parcel paths simply delegate to it, and CREATOR rebuilds instances. A field added here must be
 * written after the super call and read in the same order.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Start parameters of the stitch screen.
 */
public class StitchParams extends BaseParams<StitchParams> {
    public static final String TAG = "StitchParams";

    public StitchParams() {
    }

    protected StitchParams(Parcel in) {
        super(in);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    public static final Creator<StitchParams> CREATOR = new Creator<StitchParams>() {
        @Override
        public StitchParams createFromParcel(Parcel in) {
            return new StitchParams(in);
        }

        @Override
        public StitchParams[] newArray(int size) {
            return new StitchParams[size];
        }
    };
}
