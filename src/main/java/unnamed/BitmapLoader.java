package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * Loads bitmaps for the chat (avatars and pictures), the share thumbnails and the popup banner,
 * and keeps them in a memory cache. The boolean argument of each method says whether the memory
 * cache is used. Keys are urls or, for pictures made on this device, file names under the app's
 * files directory (ImageUtils.getSavedBitmap / saveBitmapToFile).
 * Methods that download must not run on the main thread.
 */
public class BitmapLoader {
    public static final String TAG = "BitmapLoader";

    /**
     * Memory cache sized to one eighth of the heap, counted in KiB.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    private static boolean isRemote(String key) {
        return key.startsWith("http://") || key.startsWith("https://");
    }

    /**
     * Downloads the image at url; null when it can't be had.
     */
    public static Bitmap load(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return HttpClientUtil.downloadBitmap(url);
    }

    /**
     * The cached bitmap of key, or the picture saved on this device under that file name; null
     * when there is neither (or useCache is false).
     */
    public static Bitmap getCached(Context context, String key, boolean useCache) {
        if (!useCache || TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = CACHE.get(key);
        if (bitmap == null && context != null && !isRemote(key) && !key.contains("/")) {
            bitmap = ImageUtils.getSavedBitmap(context, key);
            if (bitmap != null) {
                CACHE.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Puts bitmap in the memory cache under key.
     */
    public static void put(Context context, String key, boolean useCache, Bitmap bitmap) {
        if (useCache && !TextUtils.isEmpty(key) && bitmap != null) {
            CACHE.put(key, bitmap);
        }
    }

    /**
     * Caches a picture made or sent on this device: in memory, and, when key is a plain file name,
     * also as that file under the app's files directory so it survives a restart.
     */
    public static void cacheBitmap(Context context, String key, boolean useCache, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return;
        }
        put(context, key, useCache, bitmap);
        if (context != null && !isRemote(key) && !key.contains("/")) {
            ImageUtils.saveBitmapToFile(context, key, bitmap);
        }
    }

    /**
     * The cached bitmap of url, else downloaded (and cached when useCache is true).
     */
    public static Bitmap load(Context context, String url, boolean useCache) {
        Bitmap bitmap = getCached(context, url, useCache);
        if (bitmap == null) {
            bitmap = load(url);
            put(context, url, useCache, bitmap);
        }
        return bitmap;
    }

    /**
     * A bitmap from a url (downloaded) or a local file path (decoded, scaled to at most
     * ImageUtils.maxSize); null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String pathOrUrl, boolean useCache) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return null;
        }
        if (isRemote(pathOrUrl)) {
            return load(context, pathOrUrl, useCache);
        }
        Bitmap bitmap = getCached(context, pathOrUrl, useCache);
        if (bitmap == null) {
            bitmap = ImageUtils.decodeScaledBitmap(pathOrUrl, ImageUtils.maxSize, false);
            put(context, pathOrUrl, useCache, bitmap);
        }
        return bitmap;
    }
}
