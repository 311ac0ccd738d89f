/*
 * Loads and stores the user's chosen subtitle languages as a single settings string of "name,code"
 * pairs joined by semicolons. When nothing is stored, the selection comes from a repository lookup
 * of the system language, with English passed as the fallback. A stored value is parsed entry by
 * entry, keeping only entries with exactly two fields, and English is returned when none survive.
 * Saving writes the same format, so reading back a saved list yields the same names and codes.
 */
package app.subtitle.download;

import android.text.TextUtils;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.music.util.SettingsManager;

import language.LanguageRepository;

import util.AppContext;
import util.ArrayUtils;
import util.ListUtils;

public class LanguagePreferences {

    public static List<Language> getAvailableLanguages() {
        return LanguageRepository.getInstance(AppContext.getInstance().getContext()).getLanguages();
    }

    /**
     * Returns the lowercase language code of the default locale, or null if reading the locale
     * throws.
     */
    private static String getSystemLanguage() {
        try {
            Locale locale = Locale.getDefault();
            return locale.getLanguage().toLowerCase(locale);
        } catch (Exception ignore) {

        }
        return null;
    }

    public static List<Language> getSelectedLanguages() {
        String languages = SettingsManager.getInstance().getSubtitleLanguages();
        if (TextUtils.isEmpty(languages)) {
            String systemLanguage = getSystemLanguage();
            List<Language> defaultLanguages = ListUtils.asList(LanguageRepository.getInstance(AppContext.getInstance().getContext()).find(systemLanguage, Language.createEnglish()));
            return defaultLanguages;
        }
        // Stored format: "name,code;name,code;..."
        List<Language> data = new ArrayList<>();
        // For example "English,en;French,fr" yields two languages, while an entry such as "Bad" or
        // one whose name holds a comma is skipped.
        String[] regions = languages.split(";");
        if (ArrayUtils.getLength(regions) > 0) {
            for (String region : regions) {
                String[] temp = region.split(",");
                if (ArrayUtils.getLength(temp) == 2) {
                    Language country = new Language();
                    country.setName(temp[0]);
                    country.setCode(temp[1]);
                    data.add(country);
                }
            }
        }
        // The result is never empty: a string with no valid entries still gives a single English
        // entry.
        if (data.isEmpty()) {
            data.add(Language.createEnglish());
        }
        return data;
    }

    public static void saveSelectedLanguages(List<Language> languages) {
        StringBuilder temp = new StringBuilder();
        // An empty list writes an empty string, which the next read treats as unset and resolves
        // from the system language.
        int size = ListUtils.getSize(languages);
        for (int i = 0; i < size; i++) {
            Language language = languages.get(i);
            temp.append(language.getName()).append(",").append(language.getCode());
            // The separator goes only between entries, so no trailing semicolon is written.
            if (i < size - 1) {
                temp.append(";");
            }
        }
        SettingsManager.getInstance().setSubtitleLanguages(temp.toString());
    }
}
