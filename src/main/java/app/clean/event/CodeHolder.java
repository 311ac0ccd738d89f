/*
 * Wraps one int code in an immutable object, built only through of.
 */
package app.clean.event;

public class CodeHolder {

    public final int value;

    private CodeHolder(int value) {
        this.value = value;
    }

    public static CodeHolder of(int code) {
        return new CodeHolder(code);
    }

}
