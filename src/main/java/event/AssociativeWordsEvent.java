package event;

import java.util.List;

/** Search suggestions ("associative words") that came back for a typed query. */
public class AssociativeWordsEvent {
    private final String query;
    private final List<String> words;

    public AssociativeWordsEvent(String query, List<String> words) {
        this.query = query;
        this.words = words;
    }

    public String getQuery() {
        return query;
    }

    public List<String> getWords() {
        return words;
    }
}
