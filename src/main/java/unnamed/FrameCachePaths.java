/*
 * Builds a cache file name from the hash of tag plus the length of the file at that path.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class FrameCachePaths {
    public static String buildFramePath(Context context, String tag) {
        File file = new File(tag);
        return context.getFilesDir() + "/Frames" + HashUtil.hash(tag) + "_" + file.length() + ".data";
    }
}
