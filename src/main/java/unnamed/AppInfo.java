/*
 * Supplies string and timestamp values looked up by key, plus a version string.
 */
package unnamed;

public interface AppInfo {

    String getContext(String key);

    /**
     * 获取版本号
     */
    String getVersion();

    long getTimestamp(String key);

}
