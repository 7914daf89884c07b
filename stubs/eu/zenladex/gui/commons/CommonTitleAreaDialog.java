/* Stand-in of the ZenlaDex host: a title area dialog whose OK runs performOk and is enabled while the page is complete. */
package eu.zenladex.gui.commons;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class CommonTitleAreaDialog extends TitleAreaDialog {
	private boolean pageComplete = true;

	protected CommonTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	protected abstract void performOk();

	@Override
	protected void okPressed() {
		performOk();
		super.okPressed();
	}

	public void setPageComplete(boolean complete) {
		pageComplete = complete;
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			ok.setEnabled(complete);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		setPageComplete(pageComplete);
	}
}
