/* Stand-in of the ZenlaDex host: what the table views share, such as whether highlighting is on. */
package eu.zenladex.gui.tables;

import eu.zenladex.utils.BooleanReference;

public class SynchronizationReference {
	private final BooleanReference highlightEnabled = new BooleanReference();

	public BooleanReference getHighlightEnabledRef() {
		return highlightEnabled;
	}
}
