package app.registry;

import a5.DecodeCallbacks;

import h5.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import o4.DecodePath;
import o4.LoadPath;

public class LoadPathCache {

    /**
     * Stored for a null path so a known absence differs from a miss, which get returns as null.
     */
    private static final LoadPath<?, ?, ?> EMPTY_PATH =
            new LoadPath<Object, Object, Object>(
                    Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new DecodePath<>(Object.class, Object.class, Object.class,
                                    Collections.EMPTY_LIST, new DecodeCallbacks<>(), null)),
                    null);
    private final androidx.collection.a_2<MultiClassKey, LoadPath<?, ?, ?>> cache =
            new androidx.collection.a_2<>();
    private final AtomicReference<MultiClassKey> keyHolder = new AtomicReference<>();

    private MultiClassKey acquireKey(
            Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Takes the shared key so only this caller mutates it; concurrent callers allocate a new
        // one.
        MultiClassKey key = keyHolder.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
            Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        LoadPath<Data, TResource, Transcode> result;
        MultiClassKey key = acquireKey(dataClass, resourceClass, transcodeClass);
        synchronized (cache) {
            result = (LoadPath<Data, TResource, Transcode>) cache.get(key);
        }
        // Handed back for reuse after the lookup; put always builds a fresh key because a stored
        // key must not change later.
        keyHolder.set(key);
        return result;
    }

    public boolean isEmptyPath(LoadPath<?, ?, ?> path) {
        return EMPTY_PATH.equals(path);
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            LoadPath<?, ?, ?> path) {
        synchronized (cache) {
            cache.put(
                    new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    path == null ? EMPTY_PATH : path);
        }
    }
}
