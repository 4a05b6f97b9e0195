/*
 * Declares a single no-argument delete action that implementing objects must provide.
 */
package unnamed;

public interface Deletable {
    /**
     * 删除动态
     */
    void delete();
}
