/* Stand-in of the ZenlaDex host: a wizard over a model shared by its pages. */
package eu.zenladex.gui.commons;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public abstract class CommonWizard<M> extends Wizard {
	private final M model;

	protected CommonWizard(M model) {
		this.model = model;
	}

	public M getModel() {
		return model;
	}

	/** Pages are initialized as they are added. */
	@Override
	public void addPage(IWizardPage page) {
		super.addPage(page);
		if (page instanceof CommonWizardPage) {
			((CommonWizardPage<?>) page).init();
		}
	}
}
