/*
 * Converts between Date and epoch milliseconds with getTime and new Date, passing lenient on to
 * TimeConverter.
 */
package unnamed;

import java.util.Date;

public class DateMillisConverter extends TimeConverter {

	public DateMillisConverter(boolean lenient) {

		super(lenient);
	}

	@Override
	public long toMillis(Date d) {
		return d.getTime();
	}

	@Override
	public Date toDate(long millis) {
		return new Date(millis);
	}
}
