package unnamed;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A basic key that simply wraps an object and uses its {@link Object#toString()} method to
 * generate a cache key.
 */
public final class ObjectKey implements CacheKey {
    public final Object key;

    public ObjectKey(@NonNull Object key) {
        Preconditions.checkNotNull(key);
        this.key = key;
    }

    /**
     * The digest comes from toString while equality comes from equals. Equal keys must give the
     * same toString, or they get different digests.
     */
    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return key.equals(other.key);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" +  key + '}';
    }
}
