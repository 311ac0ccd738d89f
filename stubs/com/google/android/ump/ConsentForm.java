// Stand-in for the User Messaging Platform consent SDK (com.google.android.ump), which no registry serves.
// Only the members the app calls; consent is never required, so the app may request ads at once.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
