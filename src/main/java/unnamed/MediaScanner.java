/*
 * Asks the system media scanner to scan one file path. The constructor connects, the scan starts
 * once the connection is up, and on completion the connection is closed and the optional listener
 * is told.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public MediaScannerConnection connection;
    public ScanListener listener;
    public String path;

    public MediaScanner(Context context, String path, ScanListener listener) {
        this.path = path;
        this.listener = listener;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // scanFile needs a live connection, which is why the scan is issued from this callback
        // rather than from the constructor.
        connection.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();

        if (listener != null) {
            listener.onScanFinished();
        }
    }

    public interface ScanListener {
        void onScanFinished();
    }
}
