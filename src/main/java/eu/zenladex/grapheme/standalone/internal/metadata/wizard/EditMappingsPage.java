/*
 * Maps each index key of the rule to a column of each table. A tree of tables sits on the left;
 * its labels show state from the model: a disabled icon and styled text for unindexed tables, and
 * a warning overlay for indexed tables whose mappings are invalid. On the right, a StackLayout
 * swaps between a hint and a panel with an "Index Table" check box plus a key-to-column table for
 * the selected table. Edits write into the model and refresh both the key row and the tree node.
 * validate() only sets a warning message and never changes page completion.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.wizard;

import eu.zenladex.grapheme.standalone.internal.PluginConstants;
import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.selector.TableSelector;
import eu.zenladex.gui.utils.FontDescriptor;
import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.gui.utils.ResourceManager;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITable;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;

/**
 * Wizard page to map rule keys to table columns
 */
public class EditMappingsPage extends CommonWizardPage<RuleEditModel> {

	private static final String PAGE_NAME = "EditMappingsPage"; //$NON-NLS-1$ 

	/**
	 * Both fields are assigned in createControl, and enter() reads them, so enter() must not run
	 * before createControl.
	 */
	private TableSelector tableSelector;
	private TableViewer mappingsViewer;

	/**
	 * Constructor
	 */
	protected EditMappingsPage() {
		super(PAGE_NAME);

		setTitle("Edit Key Mappings");
		setDescription("Specify Index Key mappings for table columns");
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(1, false));

		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite tablesComposite = new Composite(composite, SWT.NONE);
		tablesComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		tablesComposite.setLayout(new FillLayout());

		// The manager is disposed with tablesComposite. It creates the font used for unindexed
		// tables in CustomTableSelectorLabelProvider.
		ResourceManager resourceManager = new ResourceManager(parent.getDisplay());
		SwtUtils.registerForDisposal(tablesComposite, resourceManager);

		// Wraps the selector's own label provider so that tree icons and text reflect each table's
		// index and mapping state in the model.
		tableSelector = new TableSelector(tablesComposite, SWT.BORDER | SWT.SINGLE) {
			@Override
			protected IBaseLabelProvider getLabelProvider(ILabelProvider baseProvider) {
				DelegatingStyledCellLabelProvider.IStyledLabelProvider customProvider = new CustomTableSelectorLabelProvider(baseProvider, EditMappingsPage.this.getModel(), resourceManager);
				return new DelegatingStyledCellLabelProvider(customProvider);
			}
		};

		Composite rightComposite = new Composite(composite, SWT.NONE);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		StackLayout stackLayout = new StackLayout();
		rightComposite.setLayout(stackLayout);

		Composite noTableSelectedComposite = new Composite(rightComposite, SWT.NONE);
		noTableSelectedComposite.setLayout(new GridLayout());
		Label label = new Label(noTableSelectedComposite, SWT.WRAP | SWT.CENTER);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		label.setText("Select a table from the tree on the left to edit its key mappings.");

		Composite tableSelectedComposite = new Composite(rightComposite, SWT.NONE);
		tableSelectedComposite.setLayout(SwtUtils.createGridLayoutWithoutMargins(1));
		Button indexTableButton = new Button(tableSelectedComposite, SWT.CHECK);
		indexTableButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		indexTableButton.setText("Index Table");
		// Only reachable while the selected-table panel is on top, which the selection listener
		// below shows only for a non-null table. That is why getFirstSelection() is not
		// null-checked here. Refreshing the tree node updates its disabled or warning icon.
		indexTableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean index = indexTableButton.getSelection();
				IGuiTable guiTable = tableSelector.getFirstSelection();
				ITable table = guiTable.getTableData();
				getModel().setIndexed(table, index);
				// While a table is unindexed, its key mappings cannot be edited.
				mappingsViewer.getTable().setEnabled(index);
				tableSelector.getViewer().refresh(guiTable);
				validate();
			}
		});

		Composite mappingsComposite = new Composite(tableSelectedComposite, SWT.NONE);
		mappingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TableColumnLayout columnsLayout = new TableColumnLayout();
		mappingsComposite.setLayout(columnsLayout);

		mappingsViewer = new TableViewer(mappingsComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		mappingsViewer.getTable().setHeaderVisible(true);
		mappingsViewer.getTable().setLinesVisible(true);

		TableViewerColumn col = new TableViewerColumn(mappingsViewer, SWT.NONE);
		columnsLayout.setColumnData(col.getColumn(), new ColumnPixelData(150));
		col.getColumn().setText("Key Name");
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((RuleEditModel.KeyModel)element).getName();
			}
		});


		col = new TableViewerColumn(mappingsViewer, SWT.NONE);
		columnsLayout.setColumnData(col.getColumn(), new ColumnWeightData(100));
		col.getColumn().setText("Table Column");
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				RuleEditModel model = getModel();
				RuleEditModel.KeyModel key = (RuleEditModel.KeyModel)element;


				// The cell is empty both when no table is selected and when the key has no column
				// mapped in the selected table.
				return Optional.ofNullable(tableSelector.getFirstSelection())
						.map(IGuiTable::getTableData)
						.flatMap(table -> model.getTableColumn(table, key))
						.map(IColumn::getName)
						.orElse("");
			}
		});		col.setEditingSupport(new EditingSupport(mappingsViewer) {

			// Captured in getCellEditor for the current edit, then read by getValue and setValue.
			// It is cleared once a value is stored.
			private IGuiTable selectedTable;

			// Made on the first edit and used for every later one; it is disposed with the table.
			private ComboBoxViewerCellEditor columnCombo;

			@Override
			protected void setValue(Object element, Object value) {
				// A null value means nothing was chosen in the combo, so the existing mapping is
				// kept.
				if(value != null) {
					RuleEditModel model = getModel();
					RuleEditModel.KeyModel key = (RuleEditModel.KeyModel)element;

					model.mapTableColumn((IColumn<?>)value, key);
					mappingsViewer.refresh(element);
					// The mapping change can switch the table's icon between warning and normal,
					// so its tree node is refreshed.
					tableSelector.getViewer().refresh(selectedTable);
					selectedTable = null;
					validate();
				}
			}

			@Override
			protected Object getValue(Object element) {
				RuleEditModel model = getModel();
				RuleEditModel.KeyModel key = (RuleEditModel.KeyModel)element;
				ITable table = selectedTable.getTableData();

				return model.getTableColumn(table, key).orElse(null);
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				if(columnCombo == null) {
					columnCombo = 
							new ComboBoxViewerCellEditor(
										mappingsViewer.getTable(), 
										SWT.READ_ONLY);
					columnCombo.setContentProvider(ArrayContentProvider.getInstance());
					columnCombo.setLabelProvider(
							new LabelProvider() {
								@Override
								public String getText(Object element) {
									return  element instanceof IColumn 
											? ((IColumn<?>)element).getName()
													: super.getText(element);
								}
							});
				}

				RuleEditModel.KeyModel key = (RuleEditModel.KeyModel)element;
				// The selection is read on every edit because the compatible columns depend on
				// both the selected table and the key.
				selectedTable = tableSelector.getFirstSelection();
				ITable table = selectedTable.getTableData();
				// Derived columns are excluded, and a column must have a kind exactly equal to the
				// key's type. For a key of type Integer.class, only non-derived columns with kind
				// Integer.class are offered.
				List<IColumn<?>> compatibleColumns =
						table.getColumns().stream()
							.filter(
								LambdaUtils.typePredicate(IDerivedColumn.class).negate())
							.filter(
								col -> key.getType().equals(col.getKind()))
							.collect(
								Collectors.toList());
				columnCombo.setInput(compatibleColumns);
				// Preselects the key's current column for this table, or nothing when it is
				// unmapped.
				columnCombo.setValue(getValue(element));
				return columnCombo;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});

		mappingsViewer.setContentProvider(ArrayContentProvider.getInstance());
		mappingsViewer.setInput(getModel().getKeys());

		// Starts with the hint panel, since no table is selected yet.
		stackLayout.topControl = noTableSelectedComposite;
		tableSelector.addSelectionListener(
				new TableSelector.SingleTableSelectionListener() {
					@Override
					public void selectionChanged(IGuiTable table) {
						// A null table, meaning the selection was cleared, switches back to the
						// hint panel.
						Composite topControl = table != null 
								? tableSelectedComposite 
										: noTableSelectedComposite;
								// Syncs the check box and the enabled state with the model, and
								// rereads the rows so the column cells show this table's mappings.
								if(table != null) {
									boolean indexed = getModel().isIndexed(table.getTableData());
									indexTableButton.setSelection(indexed);
									mappingsViewer.getTable().setEnabled(indexed);
									mappingsViewer.refresh();
								}
								stackLayout.topControl = topControl;
								// layout() is needed for the StackLayout to actually show the new
								// top control.
								rightComposite.layout();
					}
		});
	}

	@Override
	public void init() {
	}

	@Override
	public void enter() {
		// Rereads the key rows only when a table is selected, since the mappings panel is hidden
		// otherwise. The whole tree is always refreshed, so model changes made while away from
		// this page show up.
		if(tableSelector.getFirstSelection() != null)
			mappingsViewer.refresh();
		tableSelector.getViewer().refresh();
		validate();
	}

	/**
	 * Every table must pass hasValidMappings; an empty table list gives no warning. Only a WARNING
	 * message is set or cleared, so the page can still be completed with incomplete mappings.
	 */
	private void validate() {
		RuleEditModel model = getModel();
		boolean tablesValid = model.getTableManager().getTables().stream()
				.map(IGuiTable::getTableData)
				.allMatch(table -> model.hasValidMappings(table));
		if(tablesValid) {
			setMessage(null, WARNING);
		} else {
			setMessage("Index Key mappings are not properly configured for all tables", WARNING);
		}
	}
	
	
	/**
	 * Takes text from the wrapped provider and adds styling and icons based on the model. Elements
	 * that are not IGuiTable keep the wrapped provider's image and plain text.
	 */
	static class CustomTableSelectorLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
		
		static final FontDescriptor UNINDEXED_TABLE_FONT = new FontDescriptor(null, -1, false, true);
		
		private final ILabelProvider sourceProvider;
		private final RuleEditModel   model;
		final ResourceManager         resourceManager;

		private CustomTableSelectorLabelProvider(ILabelProvider sourceProvider, RuleEditModel model, ResourceManager resourceManager) {
			this.sourceProvider   = sourceProvider;
			this.model            = model;
			this.resourceManager  = resourceManager;
		}

		@Override
		public Image getImage(Object element) {
			if(element instanceof IGuiTable) {
				IGuiTable guiTable = (IGuiTable)element;
				ITable    table    = guiTable.getTableData();
				
				ImageProvider imageProvider = guiTable.getImage();
				ImageRegistry registry = PluginConstants.getImageRegistry(); 

				// An unindexed table always gets the disabled icon, even when its mappings are
				// invalid; the warning overlay only applies to indexed tables.
				if(!model.isIndexed(table)) {
					// Variant images are cached in the plugin's shared ImageRegistry, under the
					// base image URI plus a suffix. A base URI "x" is stored as "x__UNINDEXED", so
					// the variant is built once per base image and shared by every table using
					// that image.
					String unindexedImageId = imageProvider.getURI() + "__UNINDEXED";
					if(registry.get(unindexedImageId) == null) {
						// Builds the greyed variant from the base descriptor with the
						// SWT.IMAGE_DISABLE flag.
						ImageDescriptor disabledImage = 
								ImageDescriptor.createWithFlags(
										imageProvider.getImageDescriptor(), 
										SWT.IMAGE_DISABLE);
						registry.put(unindexedImageId, disabledImage);
					}
					return registry.get(unindexedImageId);
				}

				if(!model.hasValidMappings(table)) {
					String warningImageId = imageProvider.getURI() + "__WARNING";
					if(registry.get(warningImageId) == null) {
						// Overlays the shared warning decoration on the top-left corner of the
						// table's normal image.
						DecorationOverlayIcon warningImage = 
								new DecorationOverlayIcon(
										imageProvider.getImage(),
										SwtUtils.getSharedImages().getImageDescriptor(ISharedImages.IMG_DEC_FIELD_WARNING),
										IDecoration.TOP_LEFT
								);
						registry.put(warningImageId, warningImage);
					}
					return registry.get(warningImageId);
				}

				return imageProvider.getImage();
			}

			return sourceProvider.getImage(element);
		}

		@Override
		public StyledString getStyledText(Object element) {
			StyledString ret = new StyledString();
			String baseText = getText(element);
			// Only unindexed tables get the styled text; every other element is appended plain.
			if(element instanceof IGuiTable && !model.isIndexed(((IGuiTable)element).getTableData())) {
				ret.append(baseText, unindexedTableStyler);
			} else {
				ret.append(baseText);
			}
			return ret;
		}

		@Override
		public String getText(Object element) {
			return sourceProvider.getText(element);
		}

		@Override
		public void dispose() {
			// This class wraps the source provider, and the viewer only reaches the wrapper, so
			// the wrapped provider is disposed here.
			sourceProvider.dispose();
			super.dispose();
		}
		
		/**
		 * Field initializers run before the constructor body, but resourceManager is read only
		 * inside applyStyles at paint time, after the constructor has assigned it.
		 */
		private final StyledString.Styler unindexedTableStyler = new StyledString.Styler() {
			@Override
			public void applyStyles(TextStyle textStyle) {
				textStyle.foreground = SwtUtils.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
				textStyle.font = resourceManager.getFont(UNINDEXED_TABLE_FONT);
			}
		};

	}


}
