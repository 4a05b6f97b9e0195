/*
 * Copies a bitmap off the UI thread into an immutable RGB_565 bitmap. It then passes the copy to
 * the subscriber's listener on the UI thread, or reports failure with a null cause.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class CopyTask extends AsyncTask<Bitmap, Void, Bitmap> {

    public final ImageSubscriber subscriber;

    public CopyTask(ImageSubscriber imageSubscriber) {

        this.subscriber = imageSubscriber;
    }

    @Override
    public Bitmap doInBackground(Bitmap... params) {
        Bitmap bitmap = params[0];
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Bitmap.copy may return null, and onPostExecute then reports that as a failure.
        return bitmap.copy(Bitmap.Config.RGB_565, false);
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            this.subscriber.listener.onLoadComplete(bitmap);
        } else {
            this.subscriber.listener.onLoadFailed(null);
        }
    }
}
