/*
 * Turns a decoded Bitmap resource into a byte-array resource by compressing it with a fixed format
 * and quality, JPEG at 100 by default.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(
            @NonNull Bitmap.CompressFormat format,
            int quality
    ) {
        this.format = format;
        this.quality = quality;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final Bitmap bitmap = toTranscode.get();
        bitmap.compress(format, quality, os);
        // The source resource is recycled only after its pixels are written to the stream, so the
        // bitmap must not be used after transcode returns.
        toTranscode.recycle();
        return new BytesResource(os.toByteArray());
    }
}
