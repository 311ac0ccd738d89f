package ui.callback;

/**
 * Delivers a single String value on success.
 */
public interface StringCallback {

    void onSuccess(String value);
}
