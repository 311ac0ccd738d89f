/*
 * A stateless IPhotoSaveListener that overrides neither callback, so onSaveComplete runs only the
 * interface's empty defaults. It writes nothing to the parcel, and CREATOR rebuilds a fresh
 * instance.
 */
package com.prisario.photoeditor.manager;

import android.os.Parcel;

/**
 * Default save listener of editors opened from the photo picker; it carries no state.
 */
public class PhotoSaveListener implements IPhotoSaveListener {

    public PhotoSaveListener() {
    }

    protected PhotoSaveListener(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PhotoSaveListener> CREATOR = new Creator<PhotoSaveListener>() {
        @Override
        public PhotoSaveListener createFromParcel(Parcel in) {
            return new PhotoSaveListener(in);
        }

        @Override
        public PhotoSaveListener[] newArray(int size) {
            return new PhotoSaveListener[size];
        }
    };
}
