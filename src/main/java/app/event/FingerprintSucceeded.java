package app.event;

/**
 * Posted by FingerprintHelper when a fingerprint was recognised.
 */
public class FingerprintSucceeded {
}
