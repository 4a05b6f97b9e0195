/*
 * Pull-based byte source that reads up to byteCount bytes into a Buffer, has a Timeout and must be
 * closed.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount) throws IOException;
    Timeout timeout();
    void close() throws IOException;
}
