/* Stand-in of the ZenlaDex host: helpers for streams and optionals. */
package eu.zenladex.utils;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class LambdaUtils {
	private LambdaUtils() {
	}

	public static <T> Optional<T> castOptional(Optional<?> optional, Class<T> type) {
		return optional.filter(type::isInstance).map(type::cast);
	}

	public static <T> Function<Optional<T>, Stream<T>> optionalToStream() {
		return Optional::stream;
	}

	public static <T> Predicate<T> typePredicate(Class<?> type) {
		return type::isInstance;
	}

	public static <T> Function<Object, Stream<T>> instanceOf(Class<T> type) {
		return o -> type.isInstance(o) ? Stream.of(type.cast(o)) : Stream.empty();
	}

	public static <T> boolean allMatch(Stream<T> stream, Predicate<? super T> predicate) {
		return stream.allMatch(predicate);
	}
}
