package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qk.lib.common.BaseApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Files of the audio tool: new file names for encoded or mixed audio, the temp dir for
 * intermediate files, and small create/delete helpers.
 */
public class FileUtils2 {

    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * The app's own files dir on external storage, or its internal files dir when external
     * storage is not there, or the JVM temp dir before the application has started.
     */
    public static File getAppDir() {
        Context context = BaseApplication.appContext;
        if (context == null) {
            return new File(System.getProperty("java.io.tmpdir"), "qk");
        }
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * Dir for intermediate files (decoded PCM, mixes before encoding); created if needed. It ends
     * without a separator.
     */
    public static String getTempDir() {
        Context context = BaseApplication.appContext;
        File base = context != null ? context.getCacheDir() : getAppDir();
        File dir = new File(base, "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A new, unused path in the temp dir with the given extension, e.g. ".../temp/20240101_120000_3.wav".
     */
    public static String newTempFilePath(String extension) {
        return new File(getTempDir(), newFileName(extension)).getAbsolutePath();
    }

    /**
     * A new, unused path in the app's audio dir with the given extension, for files that are kept
     * (a recording encoded to mp3, say). The dir is created.
     */
    public static String createFilePath(String extension) {
        File dir = new File(getAppDir(), "audio");
        dir.mkdirs();
        return new File(dir, newFileName(extension)).getAbsolutePath();
    }

    /**
     * Creates the parent dirs of the path.
     */
    public static void createParentDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Creates an empty file (and its parent dirs) unless it exists already.
     */
    public static void createFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        createParentDir(path);
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file; null, "" or a missing file do nothing. Directories are left alone.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Closes c unless it is null; a failure to close is only logged.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies everything left in in to out; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Time stamp plus a counter, so two names made in the same second differ; an empty extension
     * gives a name without a dot.
     */
    static String newFileName(String extension) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = stamp + "_" + counter.incrementAndGet();
        if (TextUtils.isEmpty(extension)) {
            return name;
        }
        return name + "." + (extension.startsWith(".") ? extension.substring(1) : extension);
    }
}
