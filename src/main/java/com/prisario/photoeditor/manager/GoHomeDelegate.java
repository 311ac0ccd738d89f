/*
 * A Parcelable with no fields, so it can ride inside BaseParams and be rebuilt on the other side;
 * nothing is written to the parcel, and both constructors give the same object. goHome only
 * finishes the activity it is handed.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * "Home" step of the share screen: closes the screen it is given.
 */
public class GoHomeDelegate implements Parcelable {

    public GoHomeDelegate() {
    }

    protected GoHomeDelegate(Parcel in) {
    }

    public void goHome(Activity activity) {
        // Finishing removes the screen from the back stack, so the user lands on the activity
        // below it.
        activity.finish();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<GoHomeDelegate> CREATOR = new Creator<GoHomeDelegate>() {
        @Override
        public GoHomeDelegate createFromParcel(Parcel in) {
            return new GoHomeDelegate(in);
        }

        @Override
        public GoHomeDelegate[] newArray(int size) {
            return new GoHomeDelegate[size];
        }
    };
}
