/* Stand-in of the ZenlaDex host: the label before a field of a form. */
package eu.zenladex.gui.plot.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class TitleLabel {
	private TitleLabel() {
	}

	public static Label createTitleLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(text);
		return label;
	}
}
