/*
 * Groups model loaders under a factory class name and reports which loaders, or which data
 * classes, fit a model class and a requested data class. keys sets the order in which groups are
 * searched, and setOrder can change it. Within a group, loaders keep registration order, so
 * results come out in that combined order. All public methods lock the registry.
 */
package app.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.model.ModelLoader;

public class ModelLoaderRegistry {
    private final List<String> keys = new ArrayList<>();
    private final Map<String, List<Entry<?, ?>>> entries = new HashMap<>();


    private synchronized List<Entry<?, ?>> getOrCreateEntries(String modelClass) {
        // Each name enters keys once, on first registration, so keys records first-seen order.
        if (!keys.contains(modelClass)) {
            keys.add(modelClass);
        }
        List<Entry<?, ?>> entries = this.entries.get(modelClass);
        if (entries == null) {
            entries = new ArrayList<>();
            this.entries.put(modelClass, entries);
        }
        return entries;
    }

    public synchronized <Model, Data> void register(
            String factoryClazzName, ModelLoader<Model, Data> factory, Class<Model> modelClass,
            Class<Data> dataClass) {
        Entry<Model, Data> entry = new Entry<>(modelClass, dataClass, factory);
        getOrCreateEntries(factoryClazzName).add(entry);
    }

    /**
     * Every matching loader is collected, not just the first, in group order and then registration
     * order.
     */
    public synchronized <Model, Data> List<ModelLoader<Model, Data>> getModelLoaders(
            Class<Model> modelClass, Class<Data> dataClass) {
        List<ModelLoader<Model, Data>> loaders = new ArrayList<>();
        for (String key : keys) {
            List<Entry<?, ?>> entries = this.entries.get(key);
            if (entries == null) {
                continue;
            }
            for (Entry<?, ?> entry : entries) {
                if (entry.handles(modelClass, dataClass)) {
                    @SuppressWarnings("unchecked")
                    Entry<Model, Data> typedEntry = (Entry<Model, Data>) entry;
                    loaders.add(typedEntry.loader);
                }
            }
        }
        return loaders;
    }

    public synchronized <Model, Data> List<Class<Data>> getResourceClasses(
            Class<Model> modelClass, Class<Data> dataClass) {
        List<Class<Data>> result = new ArrayList<>();
        for (String key : keys) {
            List<Entry<?, ?>> entries = this.entries.get(key);
            if (entries == null) {
                continue;
            }
            for (Entry<?, ?> entry : entries) {
                // Each data class is listed once, in the order its first matching entry is met.
                if (entry.handles(modelClass, dataClass) && !result.contains(entry.resourceClass)) {
                    @SuppressWarnings("unchecked")
                    Class<Data> dClazz = (Class<Data>) entry.resourceClass;
                    result.add(dClazz);
                }
            }
        }
        return result;
    }

    /**
     * Names in order come first, as given, including names with no entries yet, which the lookups
     * skip through their null check. Known names not listed keep their old relative order after
     * them. For example, keys [A, B, C] with order [C, X] give [C, X, A, B].
     */
    public synchronized void setOrder(List<String> order) {
        List<String> orderedKeys = new ArrayList<>(this.keys);
        keys.clear();
        for (String factoryClassName : order) {
            keys.add(factoryClassName);
        }
        for (String currentKey : orderedKeys) {
            if (!order.contains(currentKey)) {
                keys.add(currentKey);
            }
        }
    }

    private static class Entry<Model, Data> {
        private final Class<Model> modelClass;
        final Class<Data> resourceClass;

        final ModelLoader<Model, Data> loader;

        public Entry(Class<Model> modelClass, Class<Data> resourceClass,
                     ModelLoader<Model, Data> loader) {
            this.modelClass = modelClass;
            this.resourceClass = resourceClass;
            this.loader = loader;
        }

        /**
         * The two checks run in opposite directions. The model must be the entry's model class or
         * a subclass of it, while the entry's data class must be the requested class or a subclass
         * of it. For example, an entry for (Object, String) matches a request for (Integer,
         * CharSequence).
         */
        public boolean handles(Class<?> modelClass, Class<?> resourceClass) {
            return this.modelClass.isAssignableFrom(modelClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}
