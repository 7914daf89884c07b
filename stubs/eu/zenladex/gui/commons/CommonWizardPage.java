/* Stand-in of the ZenlaDex host: a page of a CommonWizard, entered each time it is shown. */
package eu.zenladex.gui.commons;

import org.eclipse.jface.wizard.WizardPage;

public abstract class CommonWizardPage<M> extends WizardPage {

	protected CommonWizardPage(String pageName) {
		super(pageName);
	}

	@SuppressWarnings("unchecked")
	public M getModel() {
		return ((CommonWizard<M>) getWizard()).getModel();
	}

	public abstract void init();

	public abstract void enter();

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			enter();
		}
		super.setVisible(visible);
	}
}
