/*
 * Downloads a URL into a file asynchronously through HttpClient and reports progress, completion
 * or failure to a DownloadListener. download enqueues the request; the response callback calls
 * prepareDirectory, streams the body in 2 KB chunks into a ".temp" file next to the target, and
 * renames it to fileName once the stream ends.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {

    public static FileDownloader instance;
    public String tag = FileDownloader.class.getSimpleName();
    /**
     * One client shared by all downloads made through this instance.
     */
    public final HttpClient okHttpClient = new HttpClient();

    public FileDownloader() {
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(Context context, String url, final String dirPath, final String fileName, final DownloadListener listener) {

        HttpRequest workRequest = new HttpRequest.Builder()
                .url(url)
                .build();

        okHttpClient.newCall(workRequest).enqueue(new HttpCallback() {
            @Override
            public void onFailure(HttpCall call, IOException e) {
                // On network failure no file is created; the listener hears onError.
                listener.onError();
                LogUtil2.debug(tag, "IOException" + e.getMessage());
            }

            @Override
            public void onResponse(HttpCall call, final HttpResponse response) throws IOException {
                InputStream input = null;
                FileOutputStream output = null;
                byte[] buf = new byte[2048];
                try {
                    int len = 0;
                    long process = 0;
                    long contentLength;
                    input = response.body().byteStream();
                    // When the length is unknown (zero or less), no progress is reported.
                    contentLength = response.body().contentLength();
                    String dir = prepareDirectory(dirPath);
                    Log.w(tag, "存储下载目录：" + dir);

                    // The temp name replaces the last extension: "a.apk" becomes "a.temp". A name
                    // without a dot makes substring throw, which the catch below turns into
                    // onError.
                    final File tempFile = new File(dir, fileName.substring(0, fileName.lastIndexOf(".")) + ".temp");
                    File file = new File(dir, fileName);
                    Log.d(tag, "temp路径：" + tempFile);
                    output = new FileOutputStream(tempFile);
                    while ((len = input.read(buf)) != -1) {
                        output.write(buf, 0, len);
                        process += len;
                        // Percent of bytes so far, e.g. 512 of 2048 gives 25; it may repeat a
                        // value across chunks.
                        if (contentLength > 0)
                            listener.onProgress((int) ((process * 1.0f / contentLength) * 100));
                    }
                    output.flush();
                    // The target name is applied only after the whole body is written and flushed.
                    tempFile.renameTo(file);
                    listener.onComplete();
                } catch (Exception e) {
                    listener.onError();
                    LogUtil2.debug(tag, "Exception" + e.getMessage());
                } finally {
                    // Each stream is closed in its own try, so a failing close cannot skip the
                    // other.
                    try {
                        if (input != null)
                            input.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (output != null)
                            output.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * mkdirs creates missing parents; when it creates nothing, such as for an existing directory,
     * createNewFile is tried on the same path. Either way the absolute path is returned, and an
     * IOException goes to the caller.
     */
    public final String prepareDirectory(String directoryPath) throws IOException {
        File dir = new File(directoryPath);
        if (!dir.mkdirs()) {
            dir.createNewFile();
        }
        String dirPath = dir.getAbsolutePath();
        Log.w(tag, "下载目录：" + dirPath);
        return dirPath;
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onComplete();

        void onError();
    }
}
