/*
 * Decodes an InputStream into a Bitmap by handing it to a Downsampler through layered wrapper
 * streams. The source is wrapped in a buffered stream, or reused if it already is one, then in an
 * exception-catching stream, then in a mark-enforcing stream. DecodeCallbacks links these back to
 * the decode: it fixes the buffer's mark limit once bounds are read and rethrows any read error
 * the catching stream swallowed. The wrappers created here are released in the finally block.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class StreamBitmapDecoder implements Converter<InputStream, Bitmap> {
    public final Downsampler downsampler;
    public final ByteArrayPool byteArrayPool;

    public StreamBitmapDecoder(Downsampler downsampler, ByteArrayPool byteArrayPool) {
        this.downsampler = downsampler;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        return downsampler.handles(source);
    }

    @Override
    public Resource<Bitmap> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
        final BufferedImageStream bufferedStream;
        final boolean ownsBufferedStream;
        // A buffered stream passed in by the caller still belongs to the caller, so it is not
        // released here.
        if (source instanceof BufferedImageStream) {
            bufferedStream = (BufferedImageStream) source;
            ownsBufferedStream = false;
        } else {
            bufferedStream = new BufferedImageStream(source, byteArrayPool);
            ownsBufferedStream = true;
        }

        // Taken from a pool, so it is released even when decode throws.
        ExceptionCatchingInputStream exceptionStream = ExceptionCatchingInputStream.obtain(bufferedStream);
        MarkEnforcingInputStream visualBuffer = new MarkEnforcingInputStream(exceptionStream);

        DecodeCallbacks callbacks = new DecodeCallbacks(bufferedStream, exceptionStream);
        try {
            return downsampler.decode(visualBuffer, width, height, options, callbacks);
        } finally {
            exceptionStream.release();
            if (ownsBufferedStream) {
                bufferedStream.release();
            }
        }
    }

    public static class DecodeCallbacks implements Downsampler.DecodeListener {

        public final BufferedImageStream stream;
        public final ExceptionCatchingInputStream exceptionStream;

        public DecodeCallbacks(BufferedImageStream stream, ExceptionCatchingInputStream exceptionStream) {
            this.stream = stream;
            this.exceptionStream = exceptionStream;
        }

        @Override
        public void onObtainBounds() {
            // Called after the image bounds are read; it fixes the buffered stream's mark limit at
            // that point.
            stream.fixMarkLimit();
        }

        @Override
        public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) throws IOException {
            // A read error swallowed by the catching stream comes out here. Any partly decoded
            // bitmap goes back to the pool before the exception is rethrown.
            IOException e = exceptionStream.getException();
            if (e != null) {
                if (downsampled != null) {
                    bitmapPool.put(downsampled);
                }
                throw e;
            }
        }
    }
}
