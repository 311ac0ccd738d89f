/*
 * Thread-safe cache from a (data, resource, transcode) class triple to a LoadPath that can also
 * remember that no path exists. get returns null for a triple that was never stored. A triple
 * stored with a null path comes back as the shared EMPTY_PATH sentinel, which isEmptyPath
 * recognises. Lookups reuse one key, while each put stores a new one.
 */
package app.registry;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

public class LoadPathCache {

    /**
     * Shared sentinel that put stores in place of null; it holds one DecodePath with an empty
     * decoder list and a UnitTranscoder.
     */
    private static final LoadPath<?, ?, ?> EMPTY_PATH =
            new LoadPath<Object, Object, Object>(
                    Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new DecodePath<>(Object.class, Object.class, Object.class,
                                    Collections.EMPTY_LIST, new UnitTranscoder<>(), null)),
                    null);
    private final androidx.collection.ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache =
            new androidx.collection.ArrayMap<>();
    private final AtomicReference<MultiClassKey> keyHolder = new AtomicReference<>();

    private MultiClassKey acquireKey(
            Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Taking the reused key with getAndSet(null) means concurrent lookups never change the
        // same key; a caller that finds it taken allocates a new one.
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
            // The stored key is always new, because the reused one is reset on the next get.
            cache.put(
                    new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    path == null ? EMPTY_PATH : path);
        }
    }
}
