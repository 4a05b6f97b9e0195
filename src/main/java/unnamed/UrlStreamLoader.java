/*
 * Builds load data that fetches an image URL as an InputStream over HTTP, with a timeout taken
 * from options (default 2500). An optional ModelCache merges equal URLs: the first one seen is
 * stored, and later equal models are swapped for that stored instance. The factory gives every
 * loader it builds the same cache, created with 500.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public class UrlStreamLoader implements ModelLoader<ImageUrl, InputStream> {

    public static final Option<Integer> timeoutOption = Option.of("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    @Nullable
    public final ModelCache<ImageUrl, ImageUrl> modelCache;

    public UrlStreamLoader(@Nullable ModelCache<ImageUrl, ImageUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull ImageUrl model, int width, int height, @NonNull Options options) {
        ModelCache<ImageUrl, ImageUrl> cache = modelCache;
        if (cache != null) {
            // Width and height are always 0 here, so entries are keyed by the URL alone.
            ImageUrl value = cache.get(model, 0, 0);
            if (value == null) {
                modelCache.put(model, 0, 0, model);
            } else {
                model = value;
            }
        }
        int timeout = options.get(timeoutOption);
        return new ModelLoader.LoadData<>(model, new HttpUrlFetcher(model, timeout));
    }

    @Override
    public boolean handles(@NonNull ImageUrl model) {
        // Accepts every model.
        return true;
    }

    public static class UrlStreamLoaderFactory implements ModelLoaderFactory<ImageUrl, InputStream> {
        public final ModelCache<ImageUrl, ImageUrl> modelCache = new ModelCache<>(500L);

        @NonNull
        @Override
        public ModelLoader<ImageUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UrlStreamLoader(modelCache);
        }

    }
}
