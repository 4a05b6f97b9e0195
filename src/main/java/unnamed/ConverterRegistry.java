/*
 * Keeps converters in named buckets and answers lookups by walking the buckets in the order of the
 * keys list, so key order sets result priority. register appends to a bucket, creating the bucket
 * and adding its key at the end when the key is new. prioritizeKeys reorders the keys. Each
 * registry method locks the registry instance.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintains Converter<T, R> mapping between supplied class types.
 */
public class ConverterRegistry {
    /**
     * Holds one converter with the input and output classes it was registered for. accepts() does
     * the type matching that both lookups use.
     */
    public static class Registration<T, R> {
        public final Class<T> inputClass;
        public final Class<R> outputClass;
        public final Converter<T, R> converter;

        public Registration(@NonNull Class<T> inputClass, @NonNull Class<R> outputClass,
                            Converter<T, R> converter) {
            this.inputClass = inputClass;
            this.outputClass = outputClass;
            this.converter = converter;
        }

        /**
         * Indicates whether Converter<T, R> can convert T -> R.
         */
        public boolean accepts(@NonNull Class<?> inputClass, @NonNull Class<?> outputClass) {
            // The registered input must be a supertype of the requested input,
            // and the registered output a subtype of the requested output.
            return this.inputClass.isAssignableFrom(inputClass) &&
                    outputClass.isAssignableFrom(this.outputClass);
        }
    }
    /**
     * Sets the order in which buckets are searched. getOrCreateBucket appends a key only if it is
     * absent.
     */
    public final List<String> keys = new ArrayList<>();
    public final Map<String, List<Registration<?, ?>>> converters
            = new HashMap<>();

    /**
     * Moves the given keys to the front in the given order, then keeps the remaining old keys in
     * their old order. Example: keys [a, b, c] with [c, x] become [c, x, a, b]. x is added even
     * though it has no bucket, and lookups skip it.
     */
    public synchronized void prioritizeKeys(@NonNull List<String> prioritizedKeys) {
        List<String> existingKeys = new ArrayList<>(keys);
        keys.clear();
        keys.addAll(prioritizedKeys);
        for (String key : existingKeys) {
            if (!prioritizedKeys.contains(key)) {
                keys.add(key);
            }
        }
    }


    @NonNull
    public synchronized <T, R> List<Class<R>> getOutputClasses(
            @NonNull Class<T> inputClass, @NonNull Class<R> outputClass) {
        List<Class<R>> result = new ArrayList<>();
        for (String key : keys) {
            List<Registration<?, ?>> registrations = converters.get(key);
            if (registrations == null) {
                continue;
            }
            for (Registration<?, ?> registration : registrations) {
                // The cast is unchecked and, through erasure, never fails. accepts() does the real
                // type test.
                @SuppressWarnings("unchecked")
                Registration<T, R> current = (Registration<T, R>) registration;
                // Each matching output class is listed once, at the position of its first match in
                // key order.
                if (current.accepts(inputClass, outputClass)
                        && !result.contains(current.outputClass)) {
                    result.add(current.outputClass);
                }
            }
        }
        return result;
    }


    @NonNull
    public synchronized <T, R> List<Converter<T, R>> getConverters(
            @NonNull Class<T> inputClass, @NonNull Class<R> outputClass) {
        List<Converter<T, R>> result = new ArrayList<>();
        for (String key : keys) {
            List<Registration<?, ?>> registrations = converters.get(key);
            if (registrations == null) {
                continue;
            }
            for (Registration<?, ?> registration : registrations) {
                @SuppressWarnings("unchecked")
                Registration<T, R> current = (Registration<T, R>) registration;
                // Unlike getOutputClasses, every match is returned, so one converter registered
                // twice appears twice.
                if (current.accepts(inputClass, outputClass)) {
                    result.add(current.converter);
                }
            }
        }
        return result;
    }


    public synchronized <T, R> void register(@NonNull String key, @NonNull Converter<T, R> converter,
                                             @NonNull Class<T> inputClass, @NonNull Class<R> outputClass) {
        getOrCreateBucket(key).add(new Registration<>(inputClass, outputClass, converter));
    }

    @NonNull
    public final synchronized List<Registration<?, ?>> getOrCreateBucket(@NonNull String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
        List<Registration<?, ?>> bucket = converters.get(key);
        if (bucket == null) {
            bucket = new ArrayList<>();
            converters.put(key, bucket);
        }
        return bucket;
    }
}
