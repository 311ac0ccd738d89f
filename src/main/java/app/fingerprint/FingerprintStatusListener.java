package app.fingerprint;

/**
 * Told how an unlock attempt on the lock view ended (password, pattern or fingerprint), and when a
 * new password was set.
 */
public interface FingerprintStatusListener {
    void onVerifySuccess();

    default void onPasswordSet() {
    }

    default void onVerifyFailed() {
    }
}
