package locale;

public final class LocaleUtils {
}
