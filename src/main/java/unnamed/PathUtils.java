package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Resolves a file name: an absolute path as is, a relative one under the app's files dir.
 */
public class PathUtils {

    public static File getFile(Context context, String path) {
        File file = new File(path);
        if (file.isAbsolute() || context == null) {
            return file;
        }
        return new File(context.getFilesDir(), path);
    }
}
