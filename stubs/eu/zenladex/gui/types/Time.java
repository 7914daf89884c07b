/* Stand-in of the ZenlaDex host: a time of day, as milliseconds from midnight. */
package eu.zenladex.gui.types;

import java.time.LocalTime;

public class Time extends Timestamp {
	public Time(long millis) {
		super(millis);
	}

	/** Reads an ISO time such as 13:45:00. */
	public static Time parse(String text) {
		return new Time(LocalTime.parse(text).toNanoOfDay() / 1_000_000L);
	}

	@Override
	public String toString() {
		return LocalTime.ofNanoOfDay(longValue() * 1_000_000L).toString();
	}
}
