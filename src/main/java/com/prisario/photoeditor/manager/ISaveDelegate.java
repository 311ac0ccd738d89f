/*
 * Save hook that can be put in a Parcel and is handed an activity and a bitmap source.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcelable;

import app.bridge.BitmapProvider;

public interface ISaveDelegate extends Parcelable {
    void onSave(Activity context, BitmapProvider bitmapProvider);
}
