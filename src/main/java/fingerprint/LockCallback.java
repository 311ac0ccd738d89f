package fingerprint;

/**
 * Input of the lock view's keypad or pattern pad: a finished entry, the number of digits typed,
 * the length of a pattern drawn and the start of a new entry.
 */
public interface LockCallback {
    void onComplete(String password);

    void onInputChanged(int count);

    void onPatternLength(int length);

    void onInputStart();
}
