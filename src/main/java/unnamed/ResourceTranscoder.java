package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Transcodes a decoded resource of one type into a resource of another type.
 *
 * @param <Z> The type of resource that is decoded.
 * @param <R> The type of resource that is provided.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * Transcodes a resource to a new type.
     *
     * @param toTranscode The resource to transcode.
     * @param options The options for this transcode.
     * @return A new resource containing the new type, or null.
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
