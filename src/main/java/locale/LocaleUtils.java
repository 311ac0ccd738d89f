package locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the language the user chose (through the provider the application sets) to the
 * application, to each screen's context and to configuration changes. A screen whose language
 * changed while it was in the background is recreated when it resumes.
 */
public final class LocaleUtils {

    /** Tells which language the app uses; each method may be overridden. */
    public abstract static class LocaleProvider {
        /** A chosen locale, or null to follow the system. */
        public Locale getLocale() {
            return null;
        }

        public boolean isAutoLanguage() {
            return getLocale() == null;
        }

        /** English whatever the system or chosen language. */
        public boolean isSwitchEnglish() {
            return false;
        }
    }

    private static LocaleProvider provider;
    private static final Map<Activity, Locale> ACTIVITY_LOCALES = new WeakHashMap<>();

    private LocaleUtils() {
    }

    public static void setLocaleProvider(LocaleProvider localeProvider) {
        provider = localeProvider;
    }

    public static void setProvider(LocaleProvider localeProvider) {
        provider = localeProvider;
    }

    /** The locale the app shows: English when switched, else the chosen one, else the system's. */
    public static Locale getAppLocale() {
        if (provider != null) {
            if (provider.isSwitchEnglish()) {
                return Locale.ENGLISH;
            }
            if (!provider.isAutoLanguage()) {
                Locale locale = provider.getLocale();
                if (locale != null) {
                    return locale;
                }
            }
        }
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** A context of the app's locale, for attachBaseContext. */
    public static Context wrap(Context context) {
        if (context == null) {
            return null;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getAppLocale());
        return context.createConfigurationContext(configuration);
    }

    /** Puts the app's locale into the configuration and the context's resources. */
    @SuppressWarnings("deprecation")
    public static void applyConfiguration(Context context, Configuration configuration) {
        Configuration target = configuration != null ? configuration : new Configuration(context.getResources().getConfiguration());
        target.setLocale(getAppLocale());
        Resources resources = context.getResources();
        resources.updateConfiguration(target, resources.getDisplayMetrics());
    }

    public static void apply(Context context, Configuration configuration) {
        applyConfiguration(context, configuration);
    }

    public static void updateConfiguration(Context context, Configuration configuration) {
        applyConfiguration(context, configuration);
    }

    public static void applyLocale(Activity activity, Configuration configuration) {
        applyConfiguration(activity, configuration);
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        applyConfiguration(activity, configuration);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        applyConfiguration(activity, null);
        ACTIVITY_LOCALES.put(activity, getAppLocale());
    }

    /** Recreates the screen when the app's language changed since it was created. */
    public static void onResume(Activity activity) {
        Locale created = ACTIVITY_LOCALES.get(activity);
        if (created != null && !created.equals(getAppLocale())) {
            ACTIVITY_LOCALES.put(activity, getAppLocale());
            activity.recreate();
        }
    }

    public static void onDestroy(Activity activity) {
        ACTIVITY_LOCALES.remove(activity);
    }

    /** Applies a newly chosen language to the application and this screen at once. */
    public static void applyLanguage(Activity activity) {
        applyConfiguration(activity.getApplicationContext(), null);
        applyConfiguration(activity, null);
        ACTIVITY_LOCALES.put(activity, getAppLocale());
        activity.recreate();
    }

    public static void updateLocale(Activity activity) {
        applyLanguage(activity);
    }
}
