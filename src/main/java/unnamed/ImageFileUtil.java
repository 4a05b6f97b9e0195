/*
 * File helpers: free and total storage for a path via StatFs, the app's external files directory,
 * making sure a directory exists, building per-user draft file paths, and writing a solid-colour
 * JPEG renamed to carry its pixel size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.StatFs;
import android.util.Log;

import com.qk.lib.common.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageFileUtil {
    public static final String TAG = "qk";

    /**
     * Block size and count are held as long before multiplying. For example, 4096-byte blocks
     * times 1,000,000 blocks gives 4,096,000,000, which is beyond int range.
     */
    public static long getAvailableSize(File pathFile) {
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    public static long getTotalSize(File pathFile) {
        StatFs statFs = new StatFs(pathFile.getPath());
        long blockSize = statFs.getBlockSize();
        long total = statFs.getBlockCount();
        return blockSize * total;
    }

    public static File getExternalDir() {
        // Android returns null here when shared storage is unavailable.
        return BaseApplication.appContext.getExternalFilesDir(null);
    }

    /**
     * @param filePath file
     * @name 确保有文件目录
     */
    public static String ensureDirectory(String filePath) throws IOException {

        File df = new File(filePath);
        // mkdirs returns false when the path already exists or cannot be made. createNewFile then
        // returns false for an existing path, or throws IOException, which propagates. The
        // absolute path is returned in either non-throwing case.
        if (!df.mkdirs()) {
            df.createNewFile();
        }

        String realFilePath = df.getAbsolutePath();
        Log.w(TAG, "下载目录：" + realFilePath);
        return realFilePath;
    }

    /**
     * For uid 7 and a 2048-byte file, the result is the draft directory plus the hash of fName,
     * then "_2048.data". A missing file has length 0. The result is null if the directory step
     * throws.
     */
    public static String buildDraftFilePath(long uid, Context context, String fName) {
        try {
            ensureDirectory(getDraftDir(uid));

            File f = new File(fName);
            // The file size is part of the name, so the same fName with a different length maps to
            // a different draft file.
            String rawName = HashUtil.hash(fName) + "_" + f.length();
            return getDraftDir(uid) + rawName + ".data";
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getDraftDir(long uid) {
        // The trailing slash lets buildDraftFilePath append the file name directly.
        return AppPaths.getRootPath() + "/qk/drafts/" + uid + "/";
    }

    public static File createColorImage(String hex) {
        try {
            String newHex = hex;
            // Accepts hex with or without the leading "#". A format Color.parseColor rejects
            // throws, is caught below, and returns null.
            if (!hex.startsWith("#")) {
                newHex = "#" + hex;
            }
            // The height is four thirds of the screen width using integer division; for example,
            // 1080 gives 1440.
            Bitmap bitmap = Bitmap.createBitmap(DensityUtils2.screenWidth, DensityUtils2.screenWidth * 4 / 3, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor(newHex));
            File file = CameraHelper.createImageFile();
            OutputStream os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();

            String name = file.getName();
            // Inserts the pixel size before the extension, so IMG_1.jpg becomes
            // IMG_1_1080x1440.jpg. A name without a dot makes substring throw, which ends in null.
            String short_name = name.substring(0, name.lastIndexOf("."));
            String extend = name.substring(name.lastIndexOf("."));
            String dest = file.getParent() + "/" + short_name + "_" + bitmap.getWidth() + "x" + bitmap.getHeight() + extend;
            // Returns the renamed file, or null when the rename fails.
            return file.renameTo(new File(dest)) ? new File(dest) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
