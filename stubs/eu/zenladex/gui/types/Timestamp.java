/* Stand-in of the ZenlaDex host: a cell value counted in milliseconds. */
package eu.zenladex.gui.types;

public abstract class Timestamp {
	private final long millis;

	protected Timestamp(long millis) {
		this.millis = millis;
	}

	public long longValue() {
		return millis;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((Timestamp) obj).millis == millis;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(millis);
	}
}
