package model;

import java.util.HashMap;
import java.util.Map;

/**
 * One weather record as named values (tempC, weatherCode, sunrise, ...), as the weather service
 * and the weather table deliver them.
 */
public class WeatherData {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    /** The value under key, or "" when there is none. */
    public String getValue(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    /** Drops the values once the screen showing them is gone. */
    public void release() {
        values.clear();
    }
}
