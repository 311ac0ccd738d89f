/*
 * Runs the Google User Messaging Platform consent flow and reports an int through the
 * ConsentOptions callback. checkConsent applies a one-day gate to the time kept by
 * ConsentPreferences, saves the new time, then requests a consent info update with parameters from
 * buildRequestParameters. When that succeeds, it shows the form only if ads cannot yet be
 * requested and the activity is still alive. Each branch makes one onResult call: 0 only when ads
 * can be requested after the form closes, and 2 otherwise. The callback must therefore be set
 * before calling.
 */
package app.privacy.policy;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import adconfig.AppWallStats;
import app.util.DateFormatter;
import util.Logger;

public class ConsentHelper {

    public static void checkConsent(Activity context, ConsentOptions options) {

        long lastTime = ConsentPreferences.getLastConsentRequestTime(context);
        long now = System.currentTimeMillis();
        // The gate is 86,400,000 ms. A time that was never saved reads as 0, so the first call
        // always passes, and debug options skip the gate entirely.
        if (now - lastTime < 24 * 60 * 60 * 1000 && !options.isDebugEnabled()) {
            if (Logger.logEnabled) {
                Log.e("UMPHelper", "checkPrivacyPolicy interval less than one day, last time is " + DateFormatter.format(lastTime, null));
            }
            options.getResultCallback().onResult(2);
            return;
        }
        // Saved before the request is sent, so a failed or abandoned request still counts toward
        // the next day's gate.
        ConsentPreferences.saveConsentRequestTime(context, now);
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        ConsentRequestParameters params = buildRequestParameters(context, options);
        consentInformation.requestConsentInfoUpdate(
                context,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    if (Logger.logEnabled) {
                        Log.e("UMPHelper", "onConsentInfoUpdateSuccess");
                    }
                    // Ads are already allowed, so no form is needed; this path reports 2, not 0.
                    if (consentInformation.canRequestAds()) {
                        options.getResultCallback().onResult(2);
                        return;
                    }
                    // The form needs a live activity; a finishing or destroyed one gets 2 without
                    // anything being loaded.
                    if (context.isFinishing() || context.isDestroyed()) {
                        options.getResultCallback().onResult(2);
                        return;
                    }
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            context,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    if (Logger.logEnabled) {
                                        Log.e("UMPHelper", "onConsentFormDismissed errorCode:" +
                                                loadAndShowError.getErrorCode() + " errorMessage:" + loadAndShowError.getMessage());
                                    }
                                } else if (Logger.logEnabled) {
                                    Log.e("UMPHelper", "onConsentFormDismissed");
                                }
                                // Checked again after the form closes, whether or not it failed,
                                // so a form error still yields 0 if consent already allows ads.
                                int result = consentInformation.canRequestAds() ? 0 : 2;
                                options.getResultCallback().onResult(result);
                            }
                    );
                },
                formError -> {
                    // Handle the error.
                    if (Logger.logEnabled) {
                        Log.e("UMPHelper", "onConsentInfoUpdateFailure errorCode:" +
                                formError.getErrorCode() + " errorMessage:" + formError.getMessage());
                    }
                    options.getResultCallback().onResult(2);
                }
        );
    }

    private static ConsentRequestParameters buildRequestParameters(Activity context, ConsentOptions options) {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        builder.setTagForUnderAgeOfConsent(options.isUnderAgeOfConsent());
        // Debug forces the EEA geography and marks this device as a test device, so the form
        // appears on it.
        if (options.isDebugEnabled()) {
            ConsentDebugSettings.Builder debugSettings = new ConsentDebugSettings.Builder(context);
            debugSettings.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
            debugSettings.addTestDeviceHashedId(AppWallStats.getDeviceHashedId(context));
            builder.setConsentDebugSettings(debugSettings.build());
        }
        return builder.build();
    }
}
