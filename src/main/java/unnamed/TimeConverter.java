package unnamed;

import java.util.Date;

/**
 * Converts between a Date and its time in milliseconds; subclasses choose the representation.
 * lenient tells whether the subclass may accept out-of-range values.
 */
public abstract class TimeConverter {

    public final boolean lenient;

    public TimeConverter(boolean lenient) {
        this.lenient = lenient;
    }

    public abstract long toMillis(Date date);

    public abstract Date toDate(long millis);
}
