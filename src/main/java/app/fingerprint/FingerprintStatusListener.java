package app.fingerprint;

/**
 * Told when fingerprint listening starts and stops.
 */
public interface FingerprintStatusListener {
    void onStart();

    void onStop();
}
