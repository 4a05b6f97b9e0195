/*
 * Offers a static handle entry point that does nothing with its holder.
 */
package unnamed;

public class UnusedHelper {
    public static void handle(Holder holder) {
    }
}
