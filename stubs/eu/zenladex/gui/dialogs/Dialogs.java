/* Stand-in of the ZenlaDex host: dialog sizes. */
package eu.zenladex.gui.dialogs;

import org.eclipse.swt.graphics.Point;

public final class Dialogs {
	private Dialogs() {
	}

	public static Point getShellSmallSize() {
		return new Point(500, 300);
	}
}
