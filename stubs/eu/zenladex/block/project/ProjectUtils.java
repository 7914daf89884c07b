/* Stand-in of the ZenlaDex host: finds the blocks of the open project in its context. */
package eu.zenladex.block.project;

import eu.zenladex.block.BlockNotFoundException;

import org.eclipse.e4.core.contexts.IEclipseContext;

public final class ProjectUtils {
	private static IEclipseContext projectContext;

	private ProjectUtils() {
	}

	/** Called by the host when a project opens (the context) or closes (null). */
	public static void setProjectContext(IEclipseContext context) {
		projectContext = context;
	}

	public static <T> T getBlock(Class<T> type) throws BlockNotFoundException {
		T block = projectContext == null ? null : projectContext.get(type);
		if (block == null) {
			throw new BlockNotFoundException("No open project holds a " + type.getSimpleName());
		}
		return block;
	}
}
