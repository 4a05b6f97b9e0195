/*
 * Pins the text rules of DateUtils by passing a fixed now instead of reading the clock, so results
 * do not depend on when the tests run. The tests show formatRelativeTime counting elapsed time,
 * while formatSmartTime and formatDayTime go by calendar day. The daylight-saving test checks this
 * by switching the default time zone and restoring it afterwards. The helper at builds local
 * timestamps from calendar fields, with months counted from 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * The time texts of the lists (comments, messages, drafts, chat) and the mm:ss durations of the
 * audio lists. "Now" is a fixed local time passed as the methods' own now parameter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    /**
     * Durations in milliseconds, used as offsets from NOW.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** 2022-06-15 12:00 local time, away from any daylight-saving change. */
    private static final long NOW = at(2022, 6, 15, 12, 0);

    /**
     * clear() drops the current time's seconds and milliseconds, so results fall on exact minutes.
     * Calendar months start at 0, hence month - 1. The default time zone is read at each call, so
     * at() inside the daylight-saving test gives New York times.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void relativeTimeUnderAMinuteOrInTheFutureIsJustNow() {
        // 59 s is still under a minute, and a time after now reads the same as just now.
        assertEquals("刚刚", DateUtils.formatRelativeTime(NOW - 59 * 1000, NOW));
        assertEquals("刚刚", DateUtils.formatRelativeTime(NOW + HOUR, NOW));
    }

    @Test
    public void relativeTimeUnderAnHourCountsWholeMinutes() {
        // 119 s rounds down to 1 minute, not up to 2.
        assertEquals("1分钟前", DateUtils.formatRelativeTime(NOW - 119 * 1000, NOW));
        // One second short of an hour still reads in minutes.
        assertEquals("59分钟前", DateUtils.formatRelativeTime(NOW - HOUR + 1000, NOW));
    }

    @Test
    public void relativeTimeUnderADayCountsWholeHours() {
        // Exactly one hour moves to the hours unit.
        assertEquals("1小时前", DateUtils.formatRelativeTime(NOW - HOUR, NOW));
        // 20 hours back is the previous calendar day: still counted in hours here
        assertEquals("20小时前", DateUtils.formatRelativeTime(NOW - 20 * HOUR, NOW));
    }

    @Test
    public void relativeTimeOfOneToThreeDaysIsYesterdayOrTheDayBefore() {
        // 30 h and 50 h back fall in the one-to-two and two-to-three day windows.
        assertEquals("昨天", DateUtils.formatRelativeTime(NOW - 30 * HOUR, NOW));
        assertEquals("前天", DateUtils.formatRelativeTime(NOW - 50 * HOUR, NOW));
    }

    @Test
    public void relativeTimeOfThreeDaysOrMoreIsAPaddedDate() {
        // Exactly 3 days back already switches to the zero-padded yyyy-MM-dd date.
        assertEquals("2022-06-12", DateUtils.formatRelativeTime(NOW - 3 * DAY, NOW));
        assertEquals("2021-12-01", DateUtils.formatRelativeTime(at(2021, 12, 1, 8, 0), NOW));
    }

    @Test
    public void noTimeGivesNoText() {
        // All three formatters treat 0 as no timestamp and give empty text rather than a 1970
        // date.
        assertEquals("", DateUtils.formatRelativeTime(0, NOW));
        assertEquals("", DateUtils.formatSmartTime(0, NOW));
        assertEquals("", DateUtils.formatDateTime(0));
    }

    @Test
    public void smartTimeOnThePreviousCalendarDayShowsYesterdayWithTheClock() {
        // 20 hours back (would be "20小时前") and 30 hours back both fall on June 14
        assertEquals("昨天 16:00", DateUtils.formatSmartTimeLabel(NOW - 20 * HOUR, NOW));
        // NOW - 30 h is 06:00 on June 14. formatRelativeTime gives 昨天 alone for this, while the
        // smart form adds the clock.
        assertEquals("昨天 06:00", DateUtils.formatSmartTime(NOW - 30 * HOUR, NOW));
    }

    @Test
    public void smartTimeOnTheSameDayCountsMinutesAndHours() {
        // Within the same day, the smart form matches the relative one for 1 s, 5 min and 3 h
        // back.
        assertEquals("刚刚", DateUtils.formatSmartTime(NOW - 1000, NOW));
        assertEquals("5分钟前", DateUtils.formatSmartTime(NOW - 5 * MINUTE, NOW));
        assertEquals("3小时前", DateUtils.formatSmartTime(NOW - 3 * HOUR, NOW));
    }

    @Test
    public void smartTimeOlderThanTwoDaysIsTheDayBeforeOrAnUnpaddedDate() {
        // 50 h back is June 13 at 10:00, two calendar days earlier. June 5 is older still and
        // shows year/month/day without padding.
        assertEquals("前天", DateUtils.formatSmartTime(NOW - 50 * HOUR, NOW));
        assertEquals("2022/6/5", DateUtils.formatSmartTime(at(2022, 6, 5, 9, 0), NOW));
    }

    @Test
    public void dayTimeOfTodayIsOnlyTheClock() {
        // On the same calendar day only HH:mm is shown, zero-padded.
        assertEquals("09:05", DateUtils.formatDayTime(at(2022, 6, 15, 9, 5), NOW));
    }

    @Test
    public void dayTimeOfYesterdayIsMarked() {
        // 23:59 on the day before still counts as yesterday, though it is only 12 h 1 min earlier.
        assertEquals("昨天 23:59", DateUtils.formatDayTime(at(2022, 6, 14, 23, 59), NOW));
    }

    @Test
    public void dayTimeOfAnEarlierDayNamesTheYearOnlyWhenItDiffers() {
        // In the same year, month and day are shown without padding and the year is left out; a
        // different year adds it.
        assertEquals("6月1日 09:05", DateUtils.formatDayTime(at(2022, 6, 1, 9, 5), NOW));
        assertEquals("2021年12月31日 20:00", DateUtils.formatDayTime(at(2021, 12, 31, 20, 0), NOW));
    }

    @Test
    public void daysBetweenCountsCalendarDaysNotElapsedDays() {
        // Two minutes apart across midnight count as 1 day, and a span within one day counts 0. A
        // later first date gives a negative count: June 15 to June 13 is -2 even though only 36 h
        // pass.
        assertEquals(1, DateUtils.daysBetween(new java.util.Date(at(2022, 6, 14, 23, 59)), new java.util.Date(at(2022, 6, 15, 0, 1))));
        assertEquals(0, DateUtils.daysBetween(new java.util.Date(at(2022, 6, 15, 0, 0)), new java.util.Date(at(2022, 6, 15, 23, 59))));
        assertEquals(-2, DateUtils.daysBetween(new java.util.Date(at(2022, 6, 15, 8, 0)), new java.util.Date(at(2022, 6, 13, 20, 0))));
    }

    @Test
    public void yesterdayAcrossADaylightSavingChangeIsStillYesterday() {
        // Saves the default zone so that finally can restore it, since the other tests build their
        // times in the default zone.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            // clocks went forward on 2022-03-13 at 2:00, so that day had 23 hours
            assertEquals("昨天 09:00", DateUtils.formatDayTime(at(2022, 3, 13, 9, 0), at(2022, 3, 14, 12, 0)));
            // 8:00 on March 14 is only 23 elapsed hours after 9:00 on March 13 across the short
            // day. It is still labelled yesterday, with the clock.
            assertEquals("昨天 09:00", DateUtils.formatSmartTime(at(2022, 3, 13, 9, 0), at(2022, 3, 14, 8, 0)));
        } finally {
            // Restored even when an assertion fails, so later tests do not run in New York time.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void durationIsMinutesAndSecondsWithoutHours() {
        // Seconds are truncated: 999 ms shows 00:00 and 65.5 s shows 01:05.
        assertEquals("00:00", DateUtils.formatDuration(999));
        assertEquals("01:05", DateUtils.formatDuration(65_500));
        // Minutes are not folded into hours, so 62 min 5 s is 62:05.
        assertEquals("62:05", DateUtils.formatDuration(62 * MINUTE + 5_000));
    }

    @Test
    public void dateTimeAndDateAreUnpaddedExceptTheClock() {
        long t = at(2022, 3, 5, 7, 4);
        // Date parts have no leading zeros, while hours and minutes are padded to two digits.
        assertEquals("2022/3/5 07:04", DateUtils.formatDateTime(t));
        assertEquals("2022-3-5", DateUtils.formatDate(t));
    }

    @Test
    public void calendarPartsCountMonthsFromOne() {
        long t = at(2022, 1, 31, 12, 0);
        // getMonth returns 1 for January, where Calendar.MONTH would give 0.
        assertEquals(2022, DateUtils.getYear(t));
        assertEquals(1, DateUtils.getMonth(t));
        assertEquals(31, DateUtils.getDayOfMonth(t));
    }
}
