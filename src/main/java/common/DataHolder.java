package common;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects between screens in memory, without serialising them into an Intent.
 */
public class DataHolder {

    private static final Map<String, Object> DATA = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        DATA.put(key, value);
    }

    /**
     * @param remove true to drop the entry once read
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? DATA.remove(key) : DATA.get(key);
    }
}
