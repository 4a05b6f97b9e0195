package unnamed;

/**
 * Ids reserved for system accounts besides the built-in ranges of IdRanges. None are configured,
 * so only the built-in ranges apply.
 */
public class IdConfig {

    public static long[] reservedIds = new long[0];
}
