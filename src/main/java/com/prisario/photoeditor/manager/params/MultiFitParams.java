/*
 * Parcelable launch parameters for the multi-fit screen that add nothing to the superclass: both
 * Parcel paths just delegate to it, and CREATOR rebuilds instances through the protected
 * constructor. A field added here must be written after the super call and read back in that same
 * order.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Start parameters of the multi-fit screen.
 */
public class MultiFitParams extends BaseParams<MultiFitParams> {
    public static final String TAG = "MultiFitParams";

    public MultiFitParams() {
    }

    protected MultiFitParams(Parcel in) {
        super(in);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    public static final Creator<MultiFitParams> CREATOR = new Creator<MultiFitParams>() {
        @Override
        public MultiFitParams createFromParcel(Parcel in) {
            return new MultiFitParams(in);
        }

        @Override
        public MultiFitParams[] newArray(int size) {
            return new MultiFitParams[size];
        }
    };
}
