/*
 * Shows the rule's index keys in a two-column table whose name and type cells are edited in place,
 * with Add and Remove buttons above it. Every change goes straight into the RuleEditModel. The
 * viewer then refreshes and validate() runs, which blocks page completion while two keys share a
 * name. The Remove button's enabled state follows the table selection through a data binding. That
 * binding context is disposed together with the keys composite.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.wizard;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.gui.ImgZenlaDex;
import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.gui.utils.databindings.DataBindingUtils;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.LambdaUtils;

import java.util.Optional;
import java.util.Set;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page to edit index keys
 */
public class EditKeysPage extends CommonWizardPage<RuleEditModel> {

	private static final String PAGE_NAME = "EditKeysPage"; //$NON-NLS-1$ 


	/**
	 * Constructor
	 */
	protected EditKeysPage() {
		super(PAGE_NAME);
		
		setTitle("Edit Index Keys");
		setDescription("Add, edit or remove index keys");
	}

	@Override
	public void createControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(1, false));
		
		Composite buttonBar = new Composite(container, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Six grid columns keep up to six buttons in a single row; only Add and Remove are created
		// below.
		buttonBar.setLayout(new GridLayout(6, false));
		
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite keysComposite = new Composite(composite, SWT.NONE);
		keysComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// TableColumnLayout has to be the layout of the composite that holds only the table. It
		// applies the column data set below: a fixed 150 px for the name column, and the remaining
		// width for the type column by weight.
		TableColumnLayout columnsLayout = new TableColumnLayout();
		keysComposite.setLayout(columnsLayout);
		
		TableViewer keysViewer = new TableViewer(keysComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		keysViewer.getTable().setHeaderVisible(true);
		keysViewer.getTable().setLinesVisible(true);
		
		TableViewerColumn col = new TableViewerColumn(keysViewer, SWT.NONE);
		columnsLayout.setColumnData(col.getColumn(), new ColumnPixelData(150));
		col.getColumn().setText("Key Name");
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((RuleEditModel.KeyModel)element).getName();
			}
		});
		col.setEditingSupport(new EditingSupport(keysViewer) {
			// Made on the first edit and used for every later one; it is disposed with the table.
			private CellEditor nameEditor;

			@Override
			protected void setValue(Object element, Object value) {
				// A null or empty name is dropped and the old name stays. A duplicate name is
				// accepted here and then reported by validate().
				String newName = (String)value;
				if(!Strings.isNullOrEmpty(newName)) {
					((RuleEditModel.KeyModel)element).setName(newName);
					keysViewer.refresh(element);
					validate();	
				}
			}
			
			@Override
			protected Object getValue(Object element) {
				return ((RuleEditModel.KeyModel)element).getName();
			}
			
			@Override
			protected CellEditor getCellEditor(Object element) {
				if(nameEditor == null)
					nameEditor = new TextCellEditor(keysViewer.getTable());
				return nameEditor;
			}
			
			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});

		col = new TableViewerColumn(keysViewer, SWT.NONE);
		columnsLayout.setColumnData(col.getColumn(), new ColumnWeightData(100));
		col.getColumn().setText("Key Type");
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the key's type as its simple class name, so a key of type java.lang.String
				// reads "String".
				return ((RuleEditModel.KeyModel)element).getType().getSimpleName();
			}
		});		col.setEditingSupport(new EditingSupport(keysViewer) {
			// Made on the first edit and used for every later one; it is disposed with the table.
			private ComboBoxViewerCellEditor typeCombo;

			@Override
			protected void setValue(Object element, Object value) {
				// The value is the element picked from the combo's input, so it is one of the
				// GraphemeIndexingRule.COLUMN_TYPES entries.
				Class<?> newType = (Class<?>)value;
				((RuleEditModel.KeyModel)element).setType(newType);
				keysViewer.refresh(element);
				validate();	
			}
			
			@Override
			protected Object getValue(Object element) {
				return ((RuleEditModel.KeyModel)element).getType();
			}
			
			@Override
			protected CellEditor getCellEditor(Object element) {
				if(typeCombo == null) {
					typeCombo = 
							new ComboBoxViewerCellEditor(
										keysViewer.getTable(), 
										SWT.READ_ONLY);
					typeCombo.setContentProvider(ArrayContentProvider.getInstance());
					typeCombo.setLabelProvider(
							new LabelProvider() {
								@Override
								public String getText(Object element) {
									// Elements that are not a Class fall back to the default
									// LabelProvider text.
									return element instanceof Class 
												? ((Class<?>)element).getSimpleName()
												: super.getText(element);
								}
							});
					// The type list does not depend on the row, so the input is set only once,
					// when the editor is created.
					typeCombo.setInput(GraphemeIndexingRule.COLUMN_TYPES);
				}
				// The shared editor still holds the value from its last use, so each opening first
				// selects the current key's type.
				typeCombo.setValue(getValue(element));
				return typeCombo;
			}
			
			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});
		
		// ArrayContentProvider turns the collection returned by getKeys() into one row per key.
		keysViewer.setContentProvider(ArrayContentProvider.getInstance());
		keysViewer.setInput(getModel().getKeys());
		
		// The chain is tied to keysComposite, so the binding context is disposed when that
		// composite is disposed.
		IDisposableChain chain = SwtUtils.createDisposableChain(keysComposite);
		DataBindingContext dbc = new DataBindingContext();
		chain.addElementToDispose(SwtUtils.makeDisposable(dbc));

		Button addKey = new Button(buttonBar, SWT.PUSH);
		addKey.setImage(ImgZenlaDex.ADD.getImage());
		addKey.setToolTipText("Add a new Index Key");
		addKey.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getModel().addKey();
				keysViewer.refresh();
				validate();
			}
		});
		
		Button removeKey = new Button(buttonBar, SWT.PUSH);
		removeKey.setImage(ImgZenlaDex.REMOVE.getImage());
		removeKey.setToolTipText("Remove the selected Index Key");
		removeKey.addSelectionListener(new SelectionAdapter() {
			@Override			
			public void widgetSelected(SelectionEvent e) {
				// getFirstElement() returns null for an empty selection. Optional plus
				// castOptional turn that case, or any non-KeyModel element, into a no-op.
				Optional<Object> selection = Optional.ofNullable(keysViewer.getStructuredSelection().getFirstElement());
				LambdaUtils.castOptional(selection, RuleEditModel.KeyModel.class)
					.ifPresent(key -> {
						getModel().removeKey(key);
						keysViewer.refresh();
						validate();
					});
			}
		});
		
		// Keeps Remove enabled only while a row is selected, so the handler above normally has a
		// key to remove.
		dbc.bindValue(
				WidgetProperties.enabled().observe(removeKey),
				DataBindingUtils.observeSelectionNotEmpty(chain, keysViewer));
		
		// Validates the keys already in the model, so the initial page-complete state is right
		// before any edit.
		validate();
	}

	@Override
	public void init() {
	}

	@Override
	public void enter() {
	}
	
	/**
	 * Set.add returns false for a name already added, and allMatch stops at the first false. For
	 * example, names a, b, a give true, true, false, so the page is invalid. Two null names also
	 * count as a duplicate. An empty key list matches trivially and leaves the page complete.
	 */
	private void validate() {
		Set<String> keyNames = Sets.newHashSet();
		boolean namesValid = getModel().getKeys().stream()
				.map(RuleEditModel.KeyModel::getName)
				.allMatch(name -> keyNames.add(name));
		if(namesValid) {
			setErrorMessage(null);
			setPageComplete(true);
		} else {
			setErrorMessage("Some Index Keys have the same name");
			setPageComplete(false);
		}
	}
}
