package unnamed;

import android.graphics.Bitmap;

/**
 * Receives a fetched bitmap, or null when it could not be loaded.
 */
public interface BitmapCallback {
    void onResult(Bitmap bitmap);
}
