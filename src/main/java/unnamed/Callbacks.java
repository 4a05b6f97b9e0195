/*
 * Holds one static handler that takes a NoopReporter and does nothing with it.
 */
package unnamed;

public class Callbacks {
    public static void handle(NoopReporter noopReporter) {
    }
}
