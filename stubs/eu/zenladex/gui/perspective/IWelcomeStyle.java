/* Stand-in of the ZenlaDex host: the welcome page's look. */
package eu.zenladex.gui.perspective;

import org.eclipse.swt.graphics.Color;

public interface IWelcomeStyle {
	Color getLabelColor();
}
