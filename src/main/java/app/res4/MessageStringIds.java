/*
 * Holds two int constants, warningTextId and errorTextId, read statically by callers.
 */
package app.res4;

public final class MessageStringIds {

    public static final int warningTextId = 2131887471;

    public static final int errorTextId = 2131887472;
}
