package unnamed;

import java.io.File;

/**
 * Where chat pictures sent or received as local files are kept: one dir, one file per picture
 * name.
 */
public class LocalFileUtils {

    /**
     * Path of the cached picture of this name (a name holding path separators is hashed into a
     * flat file name). The dir is created.
     */
    public static String getFilePath(String name) {
        File dir = new File(FileUtils2.getAppDir(), "chat_pic");
        dir.mkdirs();
        String fileName = name == null ? "" : name;
        if (fileName.contains("/") || fileName.contains("\\") || fileName.length() == 0) {
            fileName = HashUtil.hash(fileName);
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
