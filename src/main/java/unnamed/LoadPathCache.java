/*
 * Caches load paths keyed by the triple of data, resource and transcode classes, and guards the
 * map with a lock on itself. Lookups reuse one spare key object held in reusableKey instead of
 * allocating a key per call, while put always stores a fresh key. A null path is stored as
 * EMPTY_LOAD_PATH, so a cached "no path" can be told apart from a missing entry, which get returns
 * as null.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> loadPathMap = new ArrayMap<>();
    public final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();
    /**
     * Sentinel meaning "known to have no load path"; isEmptyEntry tests for it.
     */
    public static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH =
            new LoadPath<Object, Object, Object>(
                    Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new DecodePath<>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new UnitTranscoder<>(),
                                    null)),
                    null);

    public boolean isEmptyEntry(@Nullable LoadPath<?, ?, ?> entry) {
        return EMPTY_LOAD_PATH.equals(entry);
    }

    public final MultiClassKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Takes the spare key out atomically, so two threads never change the same instance. If
        // another thread holds it, a new key is made.
        MultiClassKey key = reusableKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        LoadPath<Data, TResource, Transcode> result;
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        synchronized (loadPathMap) {
            LoadPath<?, ?, ?> loadPath = loadPathMap.get(key);
            result = (LoadPath<Data, TResource, Transcode>) loadPath;
        }

        // Hands the key back for the next lookup. This works because the map only holds keys
        // created in put, never this mutable one.
        reusableKey.set(key);
        return result;
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass,
                    @Nullable LoadPath<?, ?, ?> loadPath) {
        synchronized (loadPathMap) {
            // A new key is built here because the lookup key is changed and reused later.
            loadPathMap.put(
                    new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    loadPath == null ? EMPTY_LOAD_PATH : loadPath);
        }
    }
}
