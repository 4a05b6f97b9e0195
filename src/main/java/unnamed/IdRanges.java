/*
 * Classifies long ids against fixed half-open numeric ranges, single values and the
 * IdConfig.reservedIds table.
 */
package unnamed;

public class IdRanges {

    public static boolean isCommonError(long id) {
        return id == 10000L
                || id == 10001L
                || (id >= 12000L && id < 13000L);
    }

    public static boolean isSpecificError(long id) {
        return id == 10001L;
    }

    public static boolean isInErrorRange(long id) {
        return id >= 11000L && id < 12000L;
    }

    /**
     * True for 10000, 10001, 11000 to 11999, 12000 to 12999, or any value in IdConfig.reservedIds.
     * For example, 12999 matches and 13000 does not unless it is reserved.
     */
    public static boolean isSpecialId(long id) {
        if (isCommonError(id)) {
            return true;
        }
        if (isInErrorRange(id)) {
            return true;
        }
        if (isSpecificError(id)) {
            return true;
        }
        long[] reservedIds = IdConfig.reservedIds;
        for (long reserved : reservedIds) {
            if (reserved == id) {
                return true;
            }
        }
        return false;
    }
}
