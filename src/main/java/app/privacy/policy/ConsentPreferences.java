/*
 * Stores the last consent request time in the same "PrivacyPolicy" preferences file that
 * PrivacyPolicyHelper uses for the agree flag. A missing value reads as 0, so ConsentHelper's
 * one-day gate passes.
 */
package app.privacy.policy;

import android.content.Context;

public class ConsentPreferences {
    public static long getLastConsentRequestTime(Context context) {
        return context.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE)
                .getLong("consent_request_time", 0);
    }

    public static void saveConsentRequestTime(Context context, long time) {
        context.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE)
                .edit().putLong("consent_request_time", time).apply();
    }
}
