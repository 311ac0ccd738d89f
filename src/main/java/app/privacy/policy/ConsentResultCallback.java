package app.privacy.policy;

/**
 * Result of ConsentHelper.checkConsent: 0 ads may be requested after the form, 2 done without a
 * form or ads not allowed.
 */
public interface ConsentResultCallback {

    void onResult(int result);
}
