// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). It is not on Maven
// Central and would pull the play-services measurement AARs, so the app gets this instead: only
// the members it calls; nothing is recorded or sent.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
