/* Stand-in of the ZenlaDex host: the types a column can hold, each with its value class. */
package eu.zenladex.utils.tabdata;

import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;

import java.util.Arrays;
import java.util.function.Function;

public enum ColumnType {
	STRING(String.class, s -> s), INTEGER(Integer.class, Integer::valueOf), DOUBLE(Double.class, Double::valueOf),
	DATE(Date.class, Date::parse), TIME(Time.class, Time::parse);

	private final Class<?> kind;
	private final Function<String, Object> parser;

	private ColumnType(Class<?> kind, Function<String, Object> parser) {
		this.kind = kind;
		this.parser = parser;
	}

	public Class<?> getKind() {
		return kind;
	}

	public static ColumnType getType(Class<?> kind) {
		return Arrays.stream(values()).filter(t -> t.kind.equals(kind)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No column type for " + kind));
	}

	/** The value of a cell's text; an empty text is no value. */
	public Object parse(String text) {
		return text == null || text.isEmpty() ? null : parser.apply(text.trim());
	}
}
