/*
 * Joins ResultCallback2 and ErrorListener so one object implements both.
 */
package unnamed;

public interface CombinedCallback extends ResultCallback2, ErrorListener {

}
