/*
 * Gives a GIF decoder bitmaps from bitmapPool, and byte and int buffers from the optional
 * arrayPool. Without that pool, buffers are freshly allocated and releasing them does nothing, so
 * they are left to garbage collection. Bitmaps go through bitmapPool in every case.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.gifdecoder.GifDecoder;

/**
 * Supplies GIF decoding with bitmaps from a {@link BitmapPool} and, when present, with
 * arrays from an array pool.
 */
public final class GifBitmapProvider implements GifDecoder.BitmapProvider {
  public final BitmapPool bitmapPool;
  @Nullable public final k9 arrayPool;

  public GifBitmapProvider(BitmapPool bitmapPool, @Nullable k9 arrayPool) {
    this.bitmapPool = bitmapPool;
    this.arrayPool = arrayPool;
  }

  @NonNull
  @Override
  public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
    return bitmapPool.b(width, height, config);
  }

  @NonNull
  @Override
  public byte[] obtainByteArray(int size) {
    return arrayPool == null ? new byte[size] : arrayPool.b(size, byte[].class);
  }

  @Override
  public void release(@NonNull Bitmap bitmap) {
    bitmapPool.a(bitmap);
  }

  @Override
  public void release(@NonNull byte[] bytes) {
    // With no pool supplied there is nowhere to return the array, so it is simply dropped.
    if (arrayPool == null) {
      return;
    }
    arrayPool.put(bytes);
  }

  @NonNull
  @Override
  public int[] obtainIntArray(int size) {
    return arrayPool == null ? new int[size] : arrayPool.b(size, int[].class);
  }

  @Override
  public void release(@NonNull int[] array) {
    if (arrayPool == null) {
      return;
    }
    arrayPool.put(array);
  }
}
