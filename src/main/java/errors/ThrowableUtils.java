package errors;

/** Throwable helpers. */
public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /** Records suppressed on cause, as try-with-resources does. */
    public static void addSuppressed(Throwable cause, Throwable suppressed) {
        if (cause != null && suppressed != null && cause != suppressed) {
            cause.addSuppressed(suppressed);
        }
    }
}
