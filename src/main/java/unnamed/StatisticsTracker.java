/*
 * Forwards one detailed statistic to ActionStats.recordDetailed, passing all six arguments
 * unchanged and in the same order.
 */
package unnamed;

/**
 * Page statistics, reported through ActionStats.recordDetailed.
 */
public class StatisticsTracker {

    public static void recordDetailed(String actionId, String eventId, String eventValue,
                                      Object value, String fromView, String fromViewIndex) {
        ActionStats.recordDetailed(actionId, eventId, eventValue, value, fromView, fromViewIndex);
    }
}
