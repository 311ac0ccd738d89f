/*
 * The default IGoShareDelegate: goShare only runs the callback it is given, so the caller's share
 * step follows right after saving. Like GoHomeDelegate, it is a stateless Parcelable that writes
 * nothing.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcel;

/**
 * Default share step: opens the share screen at once.
 */
public class GoShareDelegate implements IGoShareDelegate {

    public GoShareDelegate() {
    }

    protected GoShareDelegate(Parcel in) {
    }

    @Override
    public void goShare(Activity activity, Runnable onShareComplete) {
        // A null callback is accepted, and then goShare does nothing at all.
        if (onShareComplete != null) {
            onShareComplete.run();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<GoShareDelegate> CREATOR = new Creator<GoShareDelegate>() {
        @Override
        public GoShareDelegate createFromParcel(Parcel in) {
            return new GoShareDelegate(in);
        }

        @Override
        public GoShareDelegate[] newArray(int size) {
            return new GoShareDelegate[size];
        }
    };
}
