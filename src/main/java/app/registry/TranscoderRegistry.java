/*
 * Keeps ResourceEncoder entries in registration order. getDecoder returns the one from the first
 * entry whose class is the requested class or a supertype of it, or null when none matches, and
 * both methods hold the registry's lock.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

public class TranscoderRegistry {
    private final List<Entry<?>> entries = new ArrayList<>();

    public synchronized <Z> void register(Class<Z> decodedClass, ResourceEncoder<Z> decoder) {
        entries.add(new Entry<>(decodedClass, decoder));
    }

    public synchronized <Z> ResourceEncoder<Z> getDecoder(Class<Z> classClazz) {
        int size = entries.size();
        // The first match wins, so a broad entry registered early, such as one for Object, shadows
        // every later entry.
        for (int i = 0; i < size; i++) {
            Entry<?> entry = entries.get(i);
            if (entry.handles(classClazz)) {
                @SuppressWarnings("unchecked") Entry<Z> castEntry = (Entry<Z>) entry;
                return castEntry.decoder;
            }
        }
        return null;
    }

    private static final class Entry<T> {
        private final Class<T> type;
        final ResourceEncoder<T> decoder;

        Entry(Class<T> type, ResourceEncoder<T> decoder) {
            this.type = type;
            this.decoder = decoder;
        }

        boolean handles(Class<?> type) {
            return this.type.isAssignableFrom(type);
        }
    }
}
