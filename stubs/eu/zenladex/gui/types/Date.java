/* Stand-in of the ZenlaDex host: a day, as the milliseconds of its start (UTC). */
package eu.zenladex.gui.types;

import java.time.LocalDate;

public class Date extends Timestamp {
	private static final long DAY = 86_400_000L;

	public Date(long millis) {
		super(millis);
	}

	/** Reads an ISO date such as 2024-06-12. */
	public static Date parse(String text) {
		return new Date(LocalDate.parse(text).toEpochDay() * DAY);
	}

	@Override
	public String toString() {
		return LocalDate.ofEpochDay(Math.floorDiv(longValue(), DAY)).toString();
	}
}
