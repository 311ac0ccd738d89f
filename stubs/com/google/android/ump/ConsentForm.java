package com.google.android.ump;

// Stand-in for the Google User Messaging Platform SDK (not served here): consent is never
// required, so updates succeed at once, ads may be requested and no form is shown.

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
