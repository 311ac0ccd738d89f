package events;

import com.lb.country.Language;

import java.util.List;

/**
 * Posted on the event bus when the languages for subtitle search were chosen.
 */
public class SubtitleLanguageEvent {
    private final List<Language> languages;

    public SubtitleLanguageEvent(List<Language> languages) {
        this.languages = languages;
    }

    public List<Language> getLanguages() {
        return languages;
    }
}
