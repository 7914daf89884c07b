/*
 * Builds the welcome-screen project panel as an SWT composite: a heading row, then two rows that
 * each pair an image button with a caption, where the buttons call the stub's newProject or
 * openProject. The GridData set on the new composite only takes effect if the parent uses a
 * GridLayout.
 */
package eu.zenladex.grapheme.standalone;

import eu.zenladex.gui.ImgZenlaDex;
import eu.zenladex.gui.perspective.AProjectSection;
import eu.zenladex.gui.perspective.IWelcomeStub;
import eu.zenladex.gui.perspective.IWelcomeStyle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SimpleProjectSection extends AProjectSection {
	@Override
	public Composite buildProjectSection(Composite parent,final IWelcomeStub stub,IWelcomeStyle style) {
		Composite projectsComposite=new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gridData.horizontalIndent = 20;
		gridData.verticalIndent = 20;
		projectsComposite.setLayoutData(gridData);
		// Two columns of unequal width; GridLayout fills cells in creation order, so each button
		// lands in column one and the label created right after it lands in column two.
		projectsComposite.setLayout(new GridLayout(2,false));
		Label lbl = new Label(projectsComposite, SWT.NONE);
		// Spanning both columns keeps the heading alone on the first row.
		lbl.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,false,2,1));
		lbl.setForeground(style.getLabelColor());
		lbl.setText("Recent Projects:");		
		gridData = new GridData(SWT.FILL,SWT.FILL,false,false,1,1);
		// Indents the buttons 30 pixels past the heading's left edge.
		gridData.horizontalIndent=30;
		Button btNewProject=new Button(projectsComposite, SWT.NONE);
		btNewProject.setLayoutData(gridData);
		btNewProject.setImage(ImgZenlaDex.NEW_PROJECT.getImage());
		btNewProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button only delegates; the stub decides what creating a project means.
				stub.newProject();
			}			
		});
		lbl = new Label(projectsComposite, SWT.NONE);
		lbl.setForeground(style.getLabelColor());
		lbl.setText("Create a New Project");
		Button btOpenProject=new Button(projectsComposite, SWT.NONE);
		btOpenProject.setImage(ImgZenlaDex.OPEN_PROJECT.getImage());
		btOpenProject.setLayoutData(gridData);
		btOpenProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stub.openProject();
			}			
		});
		lbl = new Label(projectsComposite, SWT.NONE);
		lbl.setForeground(style.getLabelColor());
		lbl.setText("Open an Existing Project");
		// Returned once every child exists, so the caller gets the finished panel.
		return projectsComposite;
	}
	
}
