/*
 * Two-level bitmap cache keyed by string. The first level is a size-bounded LruCache of strong
 * references; its removed entries fall into a ten-entry, access-ordered map of soft references.
 * get checks the strong level first, then moves a still-live soft entry back into it; put2 writes
 * only to the strong level. Both levels are static fields that every constructor call replaces,
 * and getInstance builds the single instance on its first call. Reads and writes synchronize on
 * memoryCache.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCache {
    public static LruCache<String, Bitmap> memoryCache;//用于缓存decode出来的bitmap
    public static LinkedHashMap<String, SoftReference<Bitmap>> softCache;//软引用，当前缓存空间不足的时候可以移除;
    public static ImageCache instance;

    public ImageCache(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //该实例可使用的内存
        final int memClass = am.getMemoryClass();

        //设置缓存为可用内存的20分之1
        final int cacheSize = 1024 * 1024 * memClass / 20;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                if (bitmap == null)
                    return 0;
                // Entries are weighed in bytes as row bytes times height. A 100x100 ARGB_8888
                // bitmap has 400 row bytes and weighs 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            @Override
            public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (oldValue != null)
                    // 硬引用缓存不够，放入软引用缓存
                    getSoftCache().put(key, new SoftReference<>(oldValue));
            }
        };

        // The true flag orders entries by access. removeEldestEntry drops the least recently
        // accessed entry once size passes 10, so the eleventh insert evicts one.
        softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(10, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                int softSize = 10;
                return size() > softSize;
            }
        };
    }

    public static LinkedHashMap getSoftCache() {
        return softCache;
    }

    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    public Bitmap get(String imageUrl) {
        Bitmap bitmap = null;
        synchronized (memoryCache) {
            //内存缓存有此键值对
            bitmap = memoryCache.get(imageUrl);
            if (bitmap != null) {
                //重新放入，使其成为最近访问的元素
                memoryCache.remove(imageUrl);
                memoryCache.put(imageUrl, bitmap);
                return bitmap;
            }
        }
        //硬引用缓存区间中读取失败，从软引用缓存区间读取
        // Under the memory-cache lock, since entryRemoved also writes the soft cache under it.
        synchronized (memoryCache) {
            SoftReference<Bitmap> bitmapReference = softCache.get(imageUrl);
            if (bitmapReference != null) {
                bitmap = bitmapReference.get();
                //如果存在软引用
                if (bitmap != null) {
                    // 将图片放回硬缓存，并删除软缓存中缓存的图片
                    memoryCache.put(imageUrl, bitmap);
                    softCache.remove(imageUrl);
                } else {
                    //软引用已经不存在，从软引用中移除
                    softCache.remove(imageUrl);
                }
            }
        }
        return bitmap;
    }

    public void put2(String key, Bitmap bitmap) {
        // Null bitmaps are skipped because LruCache.put throws NullPointerException on a null
        // value.
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(key, bitmap);
            }
        }
    }

}
