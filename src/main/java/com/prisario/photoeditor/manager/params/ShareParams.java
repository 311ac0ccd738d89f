/*
 * Parcelable launch parameters for the share screen with no fields beyond the superclass: both
 * Parcel paths simply delegate to it, and CREATOR rebuilds instances. A field added here must be
 * written after the super call and read in the same order.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Start parameters of the share screen.
 */
public class ShareParams extends BaseParams<ShareParams> {
    public static final String TAG = "ShareParams";

    public ShareParams() {
    }

    protected ShareParams(Parcel in) {
        super(in);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel in) {
            return new ShareParams(in);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };
}
