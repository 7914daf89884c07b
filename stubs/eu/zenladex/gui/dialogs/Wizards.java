/* Stand-in of the ZenlaDex host: wizard sizes. */
package eu.zenladex.gui.dialogs;

import org.eclipse.jface.wizard.WizardDialog;

public final class Wizards {
	private Wizards() {
	}

	public static void setPageSizeToWide(WizardDialog dialog) {
		dialog.setPageSize(700, 350);
	}
}
