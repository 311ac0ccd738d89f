package app.gallery.ui;

/**
 * Marks that the app language was changed by the user, so screens built before the change know to
 * rebuild their text.
 */
public class AppPreferenceBuilder {

    private static volatile boolean languageChanged;

    public static void setLanguageChanged() {
        languageChanged = true;
    }

    public static boolean isLanguageChanged() {
        return languageChanged;
    }
}
