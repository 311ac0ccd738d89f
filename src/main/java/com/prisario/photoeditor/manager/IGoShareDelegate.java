package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcelable;

/**
 * Decides what happens after an editor saved: run onShareComplete to open the share screen, or
 * do something else (such as closing the editor).
 */
public interface IGoShareDelegate extends Parcelable {
    void goShare(Activity activity, Runnable onShareComplete);
}
