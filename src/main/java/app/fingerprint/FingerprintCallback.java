/*
 * Declares four fingerprint events: acquisition and error codes, status text, and success.
 */
package app.fingerprint;

public interface FingerprintCallback {

    void onAcquired(int i);

    void onError(int i);

    void onStatus(String str);

    void onSucceeded();
}
