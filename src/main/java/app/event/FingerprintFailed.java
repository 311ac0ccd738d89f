package app.event;

/**
 * Posted by FingerprintHelper when a fingerprint was not recognised.
 */
public class FingerprintFailed {
}
