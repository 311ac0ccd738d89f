/*
 * Thread-safe cache from a (resource, data, transcode) class triple to a list of classes, where
 * get returns null on a miss.
 */
package app.registry;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClassListCache {
    private final AtomicReference<MultiClassKey> keyHolder = new AtomicReference<>();
    private final androidx.collection.ArrayMap<MultiClassKey, List<Class<?>>> cache = new androidx.collection.ArrayMap<>();

    public List<Class<?>> get(
            Class<?> resourceClass,
            Class<?> dataClass,
            Class<?> transcodeClass
    ) {
        List<Class<?>> result;
        // A single MultiClassKey is reused across lookups. getAndSet(null) hands it to one caller
        // only, so a concurrent caller builds its own key instead of sharing a mutable one, and
        // the key is returned after the lookup.
        MultiClassKey key = keyHolder.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(resourceClass, dataClass, transcodeClass);
        } else {
            key.set(resourceClass, dataClass, transcodeClass);
        }
        synchronized (cache) {
            result = cache.get(key);
        }
        keyHolder.set(key);
        return result;
    }

    public void put(
            Class<?> resourceClass,
            Class<?> dataClass,
            Class<?> transcodeClass,
            List<Class<?>> transcoderClasses
    ) {
        // put always builds a new key, because the reused key is changed by later get calls and
        // must not be stored in the map.
        synchronized (cache) {
            cache.put(
                    new MultiClassKey(resourceClass, dataClass, transcodeClass), transcoderClasses);
        }
    }
}
