/*
 * Adds a menu action to a table viewer that edits how a text column's values are treated as files.
 * The extension holds one action, and the table points it at the active column through
 * notifyChangedColumn, which renames the action and enables it only for String columns. Running
 * the action opens a dialog whose combo and directory field are bound by JFace data binding to a
 * private model copied from the column. Edits stay in that model, and performOk writes them back.
 * A property listener revalidates the dialog after every model change.
 */
package eu.zenladex.grapheme.standalone.internal;

import eu.zenladex.gui.ImgZenlaDex;
import eu.zenladex.gui.commons.CommonTitleAreaDialog;
import eu.zenladex.gui.dialogs.Dialogs;
import eu.zenladex.gui.plot.editor.TitleLabel;
import eu.zenladex.gui.tables.ITableViewerExtension;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.BooleanReference;
import eu.zenladex.utils.IBooleanReference;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.model.PropertyListeners;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IColumn.FileColumnType;
import eu.zenladex.utils.tabdata.ITable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.google.common.base.Strings;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class FileColumnSettingsExtension implements ITableViewerExtension.IColumnExtension.Modify {

	/**
	 * One action is shared for the extension's whole life: it is retargeted, not recreated, so
	 * getMenuActions always hands out the same object.
	 */
	private final FileColumnSettingsAction action = new FileColumnSettingsAction();

	public FileColumnSettingsExtension() {
	}

	@Override
	public void init(final ITable tableData, final Shell shell, final TableViewer viewer,
			final TableColumn dummyRowIdColumn, final Optional<TableColumn> dummyWindowsColumn,
			final IDisposableChain disposables, final BooleanReference isEndEditingOnRow,
			final IBooleanReference canEditRow) {
		// init uses none of its arguments; it only resets the action to no column, leaving it
		// disabled and titled "Edit column file settings".
		notifyChangedColumn(null);
	}

	@Override
	public void notifyChangedColumn(final IColumn<?> activeColumn) {
		action.setActiveColumn(activeColumn);
	}

	@Override
	public List<Action> getMenuActions() {
		return Collections.singletonList(action);
	}

	@Override
	public void dispose() {
		// nothing to do
	}

	/**
	 * Shared by the action text and the dialog title: a column named "path" gives "Edit path file
	 * settings", and null gives "Edit column file settings".
	 */
	private static String buildTitleString(final IColumn<?> activeColumn) {
		return new StringBuilder("Edit ").append(activeColumn == null ? "column" : activeColumn.getName())
				.append(" file settings").toString();
	}

	private static class FileColumnSettingsAction extends Action {
		/**
		 * The column the action will edit; null means there is no target.
		 */
		private IColumn<?> activeColumn;

		public FileColumnSettingsAction() {
			setImageDescriptor(ImgGrapheme.FILE_COLUMN_SETTINGS.getImageDescriptor());
			setActiveColumn(null);
		}

		public void setActiveColumn(final IColumn<?> activeColumn) {
			this.activeColumn = activeColumn;
			setText(buildTitleString(activeColumn));
			// The kind must equal String.class, so a column of any other kind, or no column,
			// leaves the action disabled.
			final boolean enabled = activeColumn != null && String.class.equals(activeColumn.getKind());
			setEnabled(enabled);
		}

		@Override
		public void run() {
			// The null check repeats the enablement rule, so running the action with no target
			// does nothing.
			if (activeColumn != null) {
				FileColumnSettingsDialog.open(activeColumn);
			}
		}

	}

	static class FileColumnSettingsDialog extends CommonTitleAreaDialog {

		private static final String DESCRIPTION = "Change the file properties of the column";

		private final IColumn<?> column;
		/**
		 * Holds the pending edits; the column itself is untouched until performOk.
		 */
		private final FileColumnModel model;

		private static void open(final IColumn<?> column) {
			final FileColumnSettingsDialog dialog = new FileColumnSettingsDialog(SwtUtils.getShell(), column);
			// create() builds the shell and calls createDialogArea, so the bindings and the first
			// validate run before the dialog is shown.
			dialog.create();
			dialog.open();
		}

		private FileColumnSettingsDialog(final Shell parentShell, final IColumn<?> column) {
			super(parentShell);
			this.column = column;
			model = new FileColumnModel(column);
		}

		@Override
		protected Control createDialogArea(final Composite parent) {

			setTitle(buildTitleString(column));
			setMessage(DESCRIPTION);
			final Composite area = (Composite) super.createDialogArea(parent);
			// The chain is tied to the dialog area, so the binding context and the model
			// subscription are released together with those widgets.
			final IDisposableChain chain = SwtUtils.createDisposableChain(area);

			final DataBindingContext dbc = new DataBindingContext();
			chain.addElementToDispose(() -> dbc.dispose());

			final Composite mainComposite = new Composite(area, SWT.NONE);
			mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			mainComposite.setLayout(new GridLayout(2, false));

			TitleLabel.createTitleLabel(mainComposite, "File Column Type:");

			/**
			 *
			 * Column File Type
			 *
			 */
			final ComboViewer typeCombo = new ComboViewer(mainComposite, SWT.READ_ONLY);
			typeCombo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			typeCombo.setContentProvider(ArrayContentProvider.getInstance());
			typeCombo.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(final Object element) {
					if (element instanceof FileColumnType) {
						return ((FileColumnType) element).getUserFriendlyName();
					}
					return super.getText(element);
				}
			});
			// The combo lists every FileColumnType value and shows each one by its user-friendly
			// name.
			typeCombo.setInput(FileColumnType.values());

			// bindings
			final IObservableValue columnTypeObservable = BeanProperties.value(FileColumnModel.PROPERTY_COLUMN_TYPE)
					.observe(model);
			// Two-way binding: picking an entry calls setColumnType on the model, and the model's
			// value starts as the initial selection.
			dbc.bindValue(ViewerProperties.singleSelection().observe(typeCombo), columnTypeObservable);

			/**
			 *
			 * Base directory
			 *
			 */
			final Label baseDirLabel = TitleLabel.createTitleLabel(mainComposite, "Relative File Base Dir:");
			final Composite baseDirComposite = new Composite(mainComposite, SWT.NONE);
			baseDirComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			baseDirComposite.setLayout(SwtUtils.createGridLayoutWithoutMargins(2));
			final Text baseDirText = new Text(baseDirComposite, SWT.BORDER);
			// The field cannot be typed into; it changes only through the browse button, and its
			// Modify events push the text into the model's relativeBaseDir.
			baseDirText.setEditable(false);
			baseDirText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// bindings
			dbc.bindValue(WidgetProperties.text(SWT.Modify).observe(baseDirText),
					BeanProperties.value(FileColumnModel.PROPERTY_RELATIVE_BASE_DIR).observe(model));
			final Button baseDirBrowse = new Button(baseDirComposite, SWT.PUSH);
			baseDirBrowse.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
			baseDirBrowse.setImage(ImgZenlaDex.BROWSE.getImage());

			baseDirBrowse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// prompt the user for a new directory
					final DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
					// setup dialog here
					directoryDialog.setText("Open Directory");
					final String currentPath = baseDirText.getText();
					// The chooser opens at the current path when one is set; otherwise the
					// platform picks the start folder.
					if (!Strings.isNullOrEmpty(currentPath)) {
						directoryDialog.setFilterPath(currentPath);
					}
					// user selected a directory?
					final String newDir = directoryDialog.open();
					// open() returns null on cancel, so the previous path is kept.
					if (newDir != null) {
						baseDirText.setText(newDir);
					}
				}
			});

			// enable / disable controls related to relative columns based on column
			// file type
			final IObservableValue relativeControlsEnabled = new ComputedValue<Boolean>(Boolean.class) {
				@Override
				protected Boolean calculate() {

					// Reading the tracked observable makes the computed value recalculate whenever
					// the type changes.
					final FileColumnType colType = (FileColumnType) columnTypeObservable.getValue();

					// Only RELATIVE_PATH enables the base-dir controls; any other type, or no
					// selection, disables them.
					if (colType == FileColumnType.RELATIVE_PATH) {
						return true;
					} else {
						return false;
					}
				}
			};

			// The label, field and button all follow the same computed flag, so they switch on and
			// off together.
			dbc.bindValue(WidgetProperties.enabled().observe(baseDirLabel), relativeControlsEnabled);
			dbc.bindValue(WidgetProperties.enabled().observe(baseDirText), relativeControlsEnabled);
			dbc.bindValue(WidgetProperties.enabled().observe(baseDirBrowse), relativeControlsEnabled);

			// final validation listener
			PropertyListeners.subscribeAll(e -> validate(), chain).subscribe(model);

			// The listener fires only on changes, so this call sets the error state for the
			// initial values.
			validate();

			return area;
		}

		@Override
		protected void performOk() {
			final FileColumnType colType = model.getColumnType();
			// The type is always written, but the base dir only for RELATIVE_PATH, so moving a
			// column to another type leaves its earlier base dir in place.
			column.setFileColumnType(colType);
			if (colType == FileColumnType.RELATIVE_PATH) {
				// The model keeps an absolute path string, which is turned back into a File here.
				column.setRelativeFileBaseDir(new File(model.getRelativeBaseDir()));
			}
		}

		@Override
		protected Point getInitialSize() {
			return Dialogs.getShellSmallSize();
		}

		private void validate() {
			String errorMessage = null;
			// Only a relative-path column needs a base dir: it must be non-null, exist, be a
			// directory and be readable; a path to a plain file, for example, fails.
			if (FileColumnType.RELATIVE_PATH == model.getColumnType()) {
				boolean baseDirOk = false;
				final String baseDirPath = model.getRelativeBaseDir();
				if (baseDirPath != null) {
					final File baseDir = new File(baseDirPath);
					if (baseDir.exists() && baseDir.isDirectory() && baseDir.canRead()) {
						baseDirOk = true;
					}
				}
				if (!baseDirOk) {
					errorMessage = "Please specify a valid base directory";
				}
			}
			setErrorMessage(errorMessage);
			// The page is complete exactly when there is no error message.
			setPageComplete(errorMessage == null);
		}

		private static class FileColumnModel extends ModelObject {
			public static final String PROPERTY_COLUMN_TYPE = "columnType";
			public static final String PROPERTY_RELATIVE_BASE_DIR = "relativeBaseDir";

			private FileColumnType columnType;
			private String relativeBaseDir;

			public FileColumnModel(final IColumn<?> column) {
				columnType = column.getFileColumnType();
				// A column without a base dir gives null, which validate reports as an error for
				// RELATIVE_PATH.
				relativeBaseDir = column.getRelativeFileBaseDir().map(File::getAbsolutePath).orElse(null);
			}

			public FileColumnType getColumnType() {
				return columnType;
			}

			public void setColumnType(final FileColumnType columnType) {
				final FileColumnType oldValue = this.columnType;
				this.columnType = columnType;
				// The event is fired after assignment, so listeners such as validate read the new
				// value from the getters.
				firePropertyChange(PROPERTY_COLUMN_TYPE, oldValue, columnType);
			}

			public String getRelativeBaseDir() {
				return relativeBaseDir;
			}

			public void setRelativeBaseDir(final String relativeBaseDir) {
				final String oldValue = this.relativeBaseDir;
				this.relativeBaseDir = relativeBaseDir;
				// This setter is also reached from the text binding, so each browse choice
				// triggers revalidation.
				firePropertyChange(PROPERTY_RELATIVE_BASE_DIR, oldValue, relativeBaseDir);
			}
		}
	}
}
