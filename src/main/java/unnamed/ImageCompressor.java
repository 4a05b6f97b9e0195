/*
 * Scales picture files down and re-encodes them on a TaskExecutor task, then passes every file to
 * OssUploader on the UI thread. isPicture selects the paths to compress. sampleSize and compress
 * first do a cheap power-of-two decode, then an exact rescale. On failure only a toast is shown
 * and the callback is never called.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qk.lib.common.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Uploads files for a publish: pictures are first scaled down (longest side at most
 * {@link #MAX_SIDE} px) and re-encoded as JPEG; other files (audio) go up as they are. The
 * urls come back in the order of the files.
 */
public class ImageCompressor {

    public static final int MAX_SIDE = 1280;
    public static final int JPEG_QUALITY = 85;

    public interface ResultCallback {
        void onResult(ArrayList<String> urls);
    }

    public static void upload(final BaseActivity activity, final List<String> paths, final ResultCallback callback) {
        TaskExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> files = new ArrayList<>();
                for (String p : paths) {
                    // A compression failure keeps the original path, so the list always has the
                    // same length and order as paths.
                    files.add(isPicture(p) ? compress(p) : p);
                }
                // OssUploader is started from the UI thread; the file work above has already
                // finished on the TaskExecutor task.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new OssUploader().uploadFiles(activity, files, new UploadCallback() {
                            @Override
                            public void onSuccess(ArrayList<String> urls) {
                                if (callback != null) {
                                    callback.onResult(urls);
                                }
                            }

                            @Override
                            public void onFail() {
                                ToastUtil.show("上传失败，请重试");
                            }
                        }, "正在上传...");
                    }
                });
            }
        });
    }

    static boolean isPicture(String path) {
        // The check is by extension only and ignores case; a null path is never a picture.
        String p = path == null ? "" : path.toLowerCase(Locale.US);
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp");
    }

    /**
     * Inverse power-of-two sample size that brings the longest side to at most maxSide.
     */
    static int sampleSize(int width, int height, int maxSide) {
        int sample = 1;
        // The sample doubles while halving again would still leave the longest side at or above
        // maxSide. Example: 5000 px with maxSide 1280: 5000/2 = 2500 ≥ 1280 gives 2; 5000/4 = 1250
        // < 1280 stops, so the image decodes at 2500 px.
        while (Math.max(width, height) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The scaled JPEG's path in the temp dir; the original path when it can't be decoded or
     * written.
     */
    static String compress(String path) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the header is read to get the size; no pixels are allocated.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return path;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, MAX_SIDE);
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap == null) {
                return path;
            }
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // Power-of-two sampling can leave a side up to about twice MAX_SIDE, so an exact scale
            // finishes the job; for example 2500 px becomes 1280 with scale 0.512.
            if (longest > MAX_SIDE) {
                float scale = MAX_SIDE / (float) longest;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                // createScaledBitmap can return the same bitmap; recycling it in that case would
                // destroy the bitmap still in use.
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            File out = new File(FileUtils2.newTempFilePath("jpg"));
            FileOutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
            } finally {
                os.close();
                bitmap.recycle();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return path;
        }
    }
}
