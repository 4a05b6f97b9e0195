package unnamed;

/**
 * Star sign (constellation) of a birthday.
 */
public class StarSignUtils {

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** First day of the second sign of each month (Jan 20 starts Aquarius, ...). */
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * The sign of month (1-12) and day, e.g. (3, 21) gives 白羊座; "" for a month out of range.
     */
    public static String getStarSign(int month, int day) {
        if (month < 1 || month > 12) {
            return "";
        }
        return day < START_DAYS[month - 1] ? SIGNS[month - 1] : SIGNS[month];
    }
}
