/* Stand-in of the ZenlaDex host: a section of the welcome page. */
package eu.zenladex.gui.perspective;

import org.eclipse.swt.widgets.Composite;

public abstract class AProjectSection {
	public abstract Composite buildProjectSection(Composite parent, IWelcomeStub stub, IWelcomeStyle style);
}
