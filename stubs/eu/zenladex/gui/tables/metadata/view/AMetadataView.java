/* Stand-in of the ZenlaDex host: a part showing the metadata of one type of the selected row's indexed row. */
package eu.zenladex.gui.tables.metadata.view;

import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.IMetadata;
import eu.zenladex.host.OpenEditorHandler;
import eu.zenladex.utils.tabdata.Row;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.e4.ui.workbench.modeling.ISelectionListener;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AMetadataView<M extends IMetadata> {
	protected StructuredViewer viewer;

	private final String metadataType;
	private final ITableManager tableManager;
	private final ESelectionService selectionService;
	private final Class<M> metadataClass;
	private final ISelectionListener selectionListener = (part, selection) -> update();
	private final Runnable indexListener = this::update;

	protected AMetadataView(String metadataType, IEclipseContext eclipseContext, ITableManager tableManager,
			EModelService modelService, ESelectionService selectionService, Class<M> metadataClass, boolean lockable) {
		this.metadataType = metadataType;
		this.tableManager = tableManager;
		this.selectionService = selectionService;
		this.metadataClass = metadataClass;
	}

	@PostConstruct
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		viewer = createViewer(parent);
		selectionService.addSelectionListener(selectionListener);
		tableManager.getIndexer().addIndexListener(indexListener);
		update();
	}

	@PreDestroy
	public void dispose() {
		selectionService.removeSelectionListener(selectionListener);
		tableManager.getIndexer().removeIndexListener(indexListener);
	}

	private void update() {
		Object selection = selectionService.getSelection();
		if (selection instanceof Row) {
			tableManager.getIndexer().getIndex().getMetadata((Row) selection, metadataType, metadataClass)
					.ifPresent(this::setInput);
		}
	}

	protected abstract StructuredViewer createViewer(Composite parent);

	protected abstract void setInput(M metadata);

	protected Label fillLabelComposite(Composite parent) {
		return new Label(parent, SWT.WRAP);
	}

	/** Gives the command that opens the view, or shows it if it is open. */
	public static class AMetadataViewFactory {
		private final String partDescriptorId;

		public AMetadataViewFactory(String partDescriptorId) {
			this.partDescriptorId = partDescriptorId;
		}

		public ParameterizedCommand create(ECommandService commandService) {
			return OpenEditorHandler.createCommand(commandService, partDescriptorId, false);
		}
	}
}
