/* Stand-in of the ZenlaDex host: small Java helpers. */
package eu.zenladex.utils;

import java.util.Set;

public final class JavaUtils {
	private JavaUtils() {
	}

	/** The base itself if unused, else the base followed by the first number from 2 that gives an unused string. */
	public static String getUniqueProgressiveString(String base, Set<String> used) {
		String candidate = base;
		for (int i = 2; used.contains(candidate); i++) {
			candidate = base + i;
		}
		return candidate;
	}
}
