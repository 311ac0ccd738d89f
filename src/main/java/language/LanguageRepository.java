package language;

import android.content.Context;

import com.lb.country.Language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Every language the platform knows, by ISO 639 code, named in the user's locale and sorted by
 * name.
 */
public class LanguageRepository {
    private static LanguageRepository instance;
    private final List<Language> languages = new ArrayList<>();

    private LanguageRepository() {
        for (String code : Locale.getISOLanguages()) {
            String name = new Locale(code).getDisplayLanguage();
            if (name != null && !name.isEmpty() && !name.equals(code)) {
                Language language = new Language();
                language.setCode(code);
                language.setName(name);
                languages.add(language);
            }
        }
        Collections.sort(languages, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    public static synchronized LanguageRepository getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageRepository();
        }
        return instance;
    }

    public List<Language> getLanguages() {
        return new ArrayList<>(languages);
    }

    /**
     * The language with code, or fallback when there is none.
     */
    public Language find(String code, Language fallback) {
        if (code != null) {
            for (Language language : languages) {
                if (code.equalsIgnoreCase(language.getCode())) {
                    return language;
                }
            }
        }
        return fallback;
    }
}
