/*
 * Declares a reader that decodes frames from a connection and reports each one through a Handler
 * callback, with one method per kind of frame. readFrame takes the handler per call and returns a
 * boolean to its caller. Handler methods carry stream ids, so one reader serves many streams, and
 * data passes a source plus a length rather than a filled buffer. Being Closeable, the reader is
 * released through close.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/** Reads connection frames. */
public interface FrameReader extends Closeable {
  void readConnectionPreface() throws IOException;

  /** Reads the next frame and reports it to the handler. */
  boolean readFrame(Handler handler) throws IOException;

  interface Handler {
    void data(boolean inFinished, int streamId, BufferedSource source, int length)
        throws IOException;

    void headers(boolean inFinished, boolean outFinished,
        int streamId, int associatedStreamId, List<Header> headerBlock, StreamPriority priority);

    void onPriority(int streamId, int streamDependency, int weight, boolean exclusive);

    void rstStream(int streamId, ErrorCode errorCode);

    void settings(boolean clearPrevious, Settings settings);

    void ackSettings();

    void ping(boolean ack, int payload1, int payload2);

    void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

    void windowUpdate(int streamId, long windowSizeIncrement);

    void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders) throws IOException;
  }
}
