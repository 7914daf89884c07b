/*
 * Shows the summary metadata of the selected indexed row as a filterable tree. Its top level holds
 * GUI tables sorted by full name, and under each table come its index key values followed by a
 * base value for each other column. A stack layout switches between this tree and a message asking
 * the user to configure indexing, depending on whether the metadata is indexed. The content
 * provider's factory remembers the last SummaryMetadata root so that later requests for table
 * children can read its values. The label provider observes the tables the content provider knows
 * about. Locking is refused.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.summary.view;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import eu.zenladex.grapheme.standalone.internal.ImgGrapheme;
import eu.zenladex.grapheme.standalone.internal.metadata.summary.SummaryMetadata;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.view.AMetadataView;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.BooleanReference;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Row;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.Observables;
import org.eclipse.core.databinding.observable.masterdetail.IObservableFactory;
import org.eclipse.core.databinding.observable.set.ComputedSet;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.e4.ui.dialogs.filteredtree.FilteredTree;
import org.eclipse.e4.ui.dialogs.filteredtree.PatternFilter;
import org.eclipse.jface.databinding.viewers.ObservableListTreeContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Summary metadata view.
 */
public class SummaryMetadataView extends AMetadataView<SummaryMetadata> {

	public static final String ID = "eu.zenladex.grapheme.standalone.partdescriptor.keyValues";

	private static final String UNINDEXED_POINT_TEXT = "Indexing not defined\n\nPlease click on 'Edit Indexing Rule' button above to configure table index";

	private Composite stackComposite;
	/**
	 * Its topControl decides which of the two pages is visible; setInput changes it and then lays
	 * out stackComposite.
	 */
	private StackLayout stackLayout;
	private Composite indexedComposite;
	private Composite unindexedComposite;

	/**
	 * Factory.
	 */
	public static class Factory extends AMetadataView.AMetadataViewFactory {
		/**
		 * Constructor.
		 */
		public Factory() {
			super(ID);
		}
	}

	@Inject
	public SummaryMetadataView(final IEclipseContext eclipseContext, final ITableManager tableManager, final EModelService modelService, final ESelectionService selectionService) {
		super(SummaryMetadata.TYPE, eclipseContext, tableManager, modelService, selectionService, SummaryMetadata.class, false);
	}

	/**
	 * Builds both pages inside one stack composite and returns the tree viewer of the indexed
	 * page; the unindexed page stays on top until setInput receives indexed metadata.
	 */
	protected StructuredViewer createViewer(final Composite parent) {
		stackComposite = new Composite(parent, SWT.NONE);
		stackComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		stackComposite.setLayout(stackLayout = new StackLayout());

		// Unindexed composite
		unindexedComposite = new Composite(stackComposite, SWT.NONE);
		unindexedComposite.setLayout(new FillLayout());
		fillLabelComposite(unindexedComposite).setText(UNINDEXED_POINT_TEXT);

		// Indexed composite
		indexedComposite = new Composite(stackComposite, SWT.NONE);
		indexedComposite.setLayout(SwtUtils.createGridLayoutWithoutMargins(1));

		final SummaryMetadataContentProvider contentProvider = new SummaryMetadataContentProvider();
		// The label provider tracks only the tables among the content provider's known elements,
		// so it follows the tables that the tree currently holds.
		final SummaryMetadataLabelProvider labelProvider = new SummaryMetadataLabelProvider(new GuiTableSet(contentProvider.getKnownElements()));

		// Pattern filter
		final PatternFilter filter = new PatternFilter() {
			// Filters on the same text the tree shows: a table node matches on its name and
			// parenthesised path, and a value node on its column, key name and formatted value.
			protected boolean isLeafMatch(final Viewer viewer, final Object element) {
				final String labelText = labelProvider.getStyledText(element).getString();
				return wordMatches(labelText);
			}
		};
		// With a leading wildcard a pattern can match anywhere in the text, not only at the start
		// of a word.
		filter.setIncludeLeadingWildcard(true);

		final TreeColumnLayout layout = new TreeColumnLayout();
		// First step: create the tree.
		final FilteredTree filteredTree = new FilteredTree(indexedComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER, filter) {
			@Override
			protected Control createTreeControl(final Composite parent, final int style) {
				// The layout data set by FilteredTree is cleared and the tree's parent gets the
				// TreeColumnLayout, because that layout must own the tree's parent to size its
				// columns.
				final Control control = super.createTreeControl(parent, style);
				control.setLayoutData(null);
				control.getParent().setLayout(layout);
				return control;
			}
		};
		final TreeViewer viewer = filteredTree.getViewer();
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		// Add a single column
		final TreeViewerColumn col = new TreeViewerColumn(viewer, SWT.NONE);
		final TreeColumn column = col.getColumn();
		// Weight 100, minimum width 100 and resizable, so the single column fills the tree's
		// width.
		layout.setColumnData(column, new ColumnWeightData(100, 100, true));
		// Set data
		viewer.setContentProvider(contentProvider);
		// The delegating wrapper makes the tree draw the styled segments, namely the qualifier and
		// counter colours.
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));

		// Show composite for unindexed data
		stackLayout.topControl = unindexedComposite;

		return viewer;
	}

	@Override
	protected void setInput(final SummaryMetadata metadata) {
		// setInput may be called before createViewer has run; in that case nothing happens.
		if (viewer == null) {
			return;
		}
		if (metadata.isIndexed()) {
			// Show composite for indexed data
			final TreeViewer treeViewer = (TreeViewer) viewer;

			// Set redraw to false
			treeViewer.getTree().setRedraw(false);

			// Compute old tables
			final Set<IGuiTable> oldTables = LambdaUtils.castOptional(Optional.ofNullable(treeViewer.getInput()), SummaryMetadata.class).map(oldMetadata -> oldMetadata.getTableValues().keySet())
					.orElseGet(ImmutableSet::of);

			// Compute old expanded tables
			final Set<IGuiTable> oldExpandedTables = Arrays.stream(treeViewer.getExpandedElements()).flatMap(LambdaUtils.instanceOf(IGuiTable.class)).collect(Collectors.toSet());

			// Compute added tables
			final Set<IGuiTable> currentTables = metadata.getTableValues().keySet();
			final Set<IGuiTable> addedTables = Sets.difference(currentTables, oldTables);

			// Compute tables to expand
			final Set<IGuiTable> tablesToExpand = Sets.union(addedTables, Sets.intersection(oldExpandedTables, currentTables));

			// Set input
			treeViewer.setInput(metadata);

			// Expand nodes
			tablesToExpand.forEach(table -> treeViewer.expandToLevel(table, AbstractTreeViewer.ALL_LEVELS));

			// Set redraw to true
			treeViewer.getTree().setRedraw(true);

			// Change control
			stackLayout.topControl = indexedComposite;
		} else {
			// Show composite for unindexed data
			viewer.setInput(metadata);
			stackLayout.topControl = unindexedComposite;
		}
		// A StackLayout shows a new topControl only after its composite is laid out again.
		stackComposite.layout();
	}

	// Implementation of getLocked and locked are overriden in order to disable locking support

	public BooleanReference getLocked() {
		// Reports the call with its stack trace and then throws, so every use of the locking API
		// fails.
		ErrorReport.reportWithStack("Grapheme metadata views do not support locking");
		throw new UnsupportedOperationException();
	}

	protected void locked() {
		ErrorReport.reportWithStack("Grapheme metadata views do not support locking");
		throw new UnsupportedOperationException();
	}

	private static class SummaryMetadataContentProvider extends ObservableListTreeContentProvider {

		/** Constructor. */
		public SummaryMetadataContentProvider() {
			super(createFactory(), null);
		}

		private static IObservableFactory createFactory() {
			return new IObservableFactory() {
				
				// Holds the last SummaryMetadata passed as the root; table children read their
				// values from it. A table node must therefore be asked for after its root, or
				// input is null and this throws NullPointerException.
				private SummaryMetadata input = null;
				
				public IObservable createObservable(final Object target) {
					if (target instanceof SummaryMetadata) {
						// Input: summary metadata
						input = (SummaryMetadata) target;
						final ImmutableListMultimap<IGuiTable, SummaryMetadata.KeyValue> valuesMap = input.getTableValues();
						// Sort tables
						final List<IGuiTable> tables = valuesMap.keySet().stream().sorted((t1, t2) -> t1.getFullName().compareTo(t2.getFullName())).collect(Collectors.toList());
						return Observables.staticObservableList(tables, IGuiTable.class);
					} else if (target instanceof IGuiTable) {
						final IGuiTable guiTable = (IGuiTable) target;
						// The key values of this table, in the order the indexer added them.
						final ImmutableList<SummaryMetadata.KeyValue> keyValues = input.getTableValues().get(guiTable);
						// Key columns are collected so they are not shown a second time among the
						// base values.
						final Set<IColumn<?>> keyColumns = keyValues.stream().map(SummaryMetadata.KeyValue::getColumn).collect(Collectors.toSet());
						final ITable table = guiTable.getTableData();
						// Get table rows
						final List<Row> tableRows = input.getIndexedRow().getRows().stream().filter(row -> table.equals(row.getTable())).collect(Collectors.toList());
						// Get base values
						final List<BaseValue> baseValues = table.getColumns().stream().filter(col -> !keyColumns.contains(col)).map(col -> {
							// A set of the column's distinct values across those rows. For
							// example, rows holding 5 and 5 show 5, while 5 and 7 show the
							// multiple-values marker.
							final Set<Object> values = tableRows.stream().map(row -> table.get(row, col)).collect(Collectors.toSet());
							final Object value = (values.size() > 1) ? BaseValue.MULTI_VALUE : Iterables.get(values, 0);
							return new BaseValue(col, value);
						}).collect(Collectors.toList());
						// Key values come first, then base values.
						final List<Object> allValues = Stream.of(keyValues, baseValues).flatMap(Collection::stream).collect(Collectors.toList());
						return Observables.staticObservableList(allValues, Object.class);
					}
					// Else return null
					return null;
				}
			};
		}
	}

	/**
	 * Recomputes, from the content provider's known elements, the subset that are tables, so the
	 * label provider observes only table nodes.
	 */
	private static class GuiTableSet extends ComputedSet {

		private final IObservableSet contentProviderElements;

		/**
		 * Constructor.
		 */
		public GuiTableSet(final IObservableSet contentProviderElements) {
			super(IGuiTable.class);
			this.contentProviderElements = contentProviderElements;
		}

		protected Set<IGuiTable> calculate() {
			return (Set<IGuiTable>) contentProviderElements.stream().flatMap(LambdaUtils.instanceOf(IGuiTable.class)).collect(Collectors.toSet());

		}
	}

	private static class SummaryMetadataLabelProvider extends ObservableMapLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

		private final GuiTableSet tableSet;

		/**
		 * Constructor.
		 */
		public SummaryMetadataLabelProvider(final GuiTableSet tableSet) {
			// Observes the fullName property of each tracked table; the map label provider uses
			// these values for its default labels and refreshes when they change.
			super(BeanProperties.value(IGuiTable.class, "fullName").observeDetail(tableSet));
			this.tableSet = tableSet;
		}

		public StyledString getStyledText(final Object element) {
			final StyledString text = new StyledString();
			if (element instanceof IGuiTable) {
				final IGuiTable table = (IGuiTable) element;
				final String name = table.getName();
				text.append(name);
				String path = table.getFullName();
				// Removes the trailing name from the full name and then the separator before it.
				// For a full name of the form P, SEPARATOR, name, this leaves P; lastIndexOf picks
				// the last occurrence of the name.
				path = path.substring(0, path.lastIndexOf(name));
				if (path.endsWith(IGuiTable.SEPARATOR_STRING)) {
					path = path.substring(0, path.lastIndexOf(IGuiTable.SEPARATOR_STRING));
				}
				// The path is shown in parentheses in qualifier style.
				text.append(" (" + path + ")", StyledString.QUALIFIER_STYLER);
			} else if (element instanceof SummaryMetadata.KeyValue) {
				final SummaryMetadata.KeyValue value = (SummaryMetadata.KeyValue) element;
				text.append(value.getColumn().getName() + ": ");
				// A key value is shown as the column name, then the key name in qualifier style,
				// then the value in counter style.
				text.append(value.getKey().getName() + ": ", StyledString.QUALIFIER_STYLER);
				text.append(value.getFormattedValue(), StyledString.COUNTER_STYLER);
			} else if (element instanceof BaseValue) {
				final BaseValue value = (BaseValue) element;
				text.append(value.getColumn().getName() + ": ");
				// The multiple-values marker uses qualifier style, which sets it apart from real
				// values shown in counter style.
				final StyledString.Styler valueStyler = BaseValue.MULTI_VALUE.equals(value.getValue()) ? StyledString.QUALIFIER_STYLER : StyledString.COUNTER_STYLER;
				text.append(value.getFormattedValue(), valueStyler);
			}
			return text;
		}

		@Override
		public Image getImage(final Object element) {
			if (element instanceof IGuiTable) {
				return ((IGuiTable) element).getImage().getImage();
			} else if (element instanceof SummaryMetadata.KeyValue) {
				return ImgGrapheme.KEY_VALUE.getImage();
			} else if (element instanceof BaseValue) {
				return ImgGrapheme.BASE_VALUE.getImage();
			}
			// Other elements fall back to the map-based default image.
			return super.getImage(element);
		}

		@Override
		public void dispose() {
			super.dispose();
			// The label provider created the table set's only reference here, so it disposes the
			// set together with itself.
			tableSet.dispose();
		}

	}

	private static class BaseValue {

		/**
		 * A sentinel compared by identity through Object.equals, so it cannot be equal to any real
		 * cell value.
		 */
		public static final Object MULTI_VALUE = new Object();

		private final IColumn<?> column;
		private final Object value;

		/**
		 * Constructor.
		 *
		 * @param column
		 *            column
		 * @param value
		 *            value
		 */
		public BaseValue(final IColumn<?> column, final Object value) {
			this.column = Preconditions.checkNotNull(column);
			this.value = value;
		}

		public IColumn<?> getColumn() {
			return column;
		}

		public Object getValue() {
			return value;
		}

		public String getFormattedValue() {
			if (MULTI_VALUE.equals(value)) {
				return "(multiple values)";
			}
			// A null value gives an empty string; any other value is formatted by its column, with
			// a raw cast so format accepts an Object.
			return (value != null) ? ((IColumn) column).format(value) : "";
		}

	}

}
