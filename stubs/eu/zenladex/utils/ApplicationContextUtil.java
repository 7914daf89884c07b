/* Stand-in of the ZenlaDex host: reads objects of the application context. */
package eu.zenladex.utils;

import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.e4.core.contexts.IEclipseContext;

public final class ApplicationContextUtil {
	private static IEclipseContext applicationContext;

	private ApplicationContextUtil() {
	}

	/** Called by the host once the application context exists. */
	public static void setApplicationContext(IEclipseContext context) {
		applicationContext = context;
	}

	public static <T> T getContextObject(String name, Class<T> type) throws ObjectNotFoundException {
		Object value = applicationContext == null ? null : applicationContext.get(name);
		if (!type.isInstance(value)) {
			throw new ObjectNotFoundException("No " + type.getSimpleName() + " named " + name + " in the application context");
		}
		return type.cast(value);
	}
}
