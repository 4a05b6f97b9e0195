package unnamed;

import android.content.Context;

import com.qk.lib.common.BaseApplication;

import java.io.File;

/**
 * Where chat pictures sent or received as local files are kept: one dir (the app's files dir, where
 * BitmapLoader.cacheBitmap and ImageUtils.getImageFile put them), one file per picture name.
 */
public class LocalFileUtils {

    /**
     * Path of the cached picture of this name (a name holding path separators is hashed into a
     * flat file name).
     */
    public static String getFilePath(String name) {
        Context context = BaseApplication.appContext;
        File dir = context != null ? context.getFilesDir() : FileUtils2.getAppDir();
        String fileName = name == null ? "" : name;
        if (fileName.contains("/") || fileName.contains("\\") || fileName.length() == 0) {
            fileName = HashUtil.hash(fileName);
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
