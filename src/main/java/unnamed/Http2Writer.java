/*
 * Declares the writing side of an HTTP/2 connection, with methods that emit connection-level
 * frames such as the preface, settings, ping and go-away, and per-stream frames such as headers,
 * data, reset and window updates. Every write may throw IOException, and extending Closeable lets
 * callers release the writer with try-with-resources.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface Http2Writer extends Closeable {
  void connectionPreface() throws IOException;

  void ackSettings(Http2Settings peerSettings) throws IOException;

  void data(int streamId, int associatedStreamId, List<Http2Header> list) throws IOException;

  void dataFrame(boolean outFinished, int streamId, Buffer source, int byteCount) throws IOException;

  void flush() throws IOException;

  void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData) throws IOException;

  void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId,
      List<Http2Header> headerBlock) throws IOException;

  int maxDataLength();

  void ping(boolean ack, int payload1, int payload2) throws IOException;

  void rstStream(int streamId, ErrorCode errorCode) throws IOException;

  void settings(Http2Settings settings) throws IOException;

  void windowUpdate(int streamId, long windowSizeIncrement) throws IOException;
}
