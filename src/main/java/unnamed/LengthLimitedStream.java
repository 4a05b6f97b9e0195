package unnamed;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} wrapping another {@link InputStream} that counts the bytes read and
 * throws an {@link IOException} if the stream ends before the expected number of bytes was read.
 * {@link #available()} reports at least the number of expected bytes not yet read.
 */
public final class LengthLimitedStream extends FilterInputStream {
    public final long expectedLength;
    public int bytesRead;

    /**
     * Wrap the given {@link InputStream} with a new {@link LengthLimitedStream}.
     */
    @NonNull
    public static InputStream wrap(@NonNull InputStream originalStream, long expectedLength) {
        return new LengthLimitedStream(originalStream, expectedLength);
    }

    public LengthLimitedStream(@NonNull InputStream stream, long expectedLength) {
        super(stream);
        this.expectedLength = expectedLength;
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports whichever is larger: the bytes still expected or what the wrapped stream
        // reports. Example: expected 100, read 40, wrapped reports 10, result 60.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int read = super.read();
        // Passes -1 on end of stream so countBytes can check for a shortfall.
        countBytes(read >= 0 ? 1 : -1);
        return read;
    }

    /**
     * A non-negative count is added to bytesRead. A negative count means end of stream and throws
     * only if fewer than expectedLength bytes were read. The count is returned unchanged so reads
     * can pass it through.
     */
    public final int countBytes(int count) throws IOException {
        if (count >= 0) {
            bytesRead += count;
        } else {
            if (expectedLength - bytesRead > 0) {
                throw new IOException("Failed to read all expected data"
                        + ", expected: " + expectedLength
                        + ", but read: " + bytesRead);
            }
        }
        return count;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Goes through the three-argument read so the bytes are counted there.
        return read(buffer, 0 /* byteOffset */, buffer.length /* byteCount */);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return countBytes(super.read(buffer, byteOffset, byteCount));
    }
}
