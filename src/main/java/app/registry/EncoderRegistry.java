/*
 * Keeps encoders in registration order and, for a requested class, returns the encoder of the
 * first entry whose class is that class or a supertype of it, or null if none matches; both
 * methods lock the registry.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

public class EncoderRegistry {

    private final List<Entry<?>> entries = new ArrayList<>();

    public synchronized <T> void register(Class<T> dataClass, ResourceEncoder<T> encoder) {
        entries.add(new Entry<>(dataClass, encoder));
    }

    public synchronized <T> ResourceEncoder<T> getEncoder(Class<T> dataClass) {
        for (Entry<?> entry : entries) {
            if (entry.handles(dataClass)) {
                @SuppressWarnings("unchecked")
                Entry<T> typedEntry = (Entry<T>) entry;
                return typedEntry.encoder;
            }
        }
        return null;
    }

    private static final class Entry<T> {
        private final Class<T> dataClass;
        final ResourceEncoder<T> encoder;

        Entry(Class<T> dataClass, ResourceEncoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        boolean handles(Class<?> dataClass) {
            // An entry registered for Object matches every class, so it hides any more specific
            // entry registered after it.
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
