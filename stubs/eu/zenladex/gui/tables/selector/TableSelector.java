/* Stand-in of the ZenlaDex host: a tree of the open project's tables. */
package eu.zenladex.gui.tables.selector;

import eu.zenladex.block.BlockNotFoundException;
import eu.zenladex.block.project.ProjectUtils;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.utils.ErrorReport;

import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class TableSelector {
	private final TreeViewer viewer;

	public TableSelector(Composite parent, int style) {
		viewer = new TreeViewer(parent, style);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return false;
			}
		});
		viewer.setLabelProvider(getLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IGuiTable) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				return ((IGuiTable) element).getImage().getImage();
			}
		}));
		try {
			viewer.setInput(ProjectUtils.getBlock(ITableManager.class).getTables());
		} catch (BlockNotFoundException e) {
			ErrorReport.report(e);
		}
	}

	/** The label provider of the tree, made from the selector's own. */
	protected IBaseLabelProvider getLabelProvider(ILabelProvider baseProvider) {
		return baseProvider;
	}

	/** The selected table, or null. */
	public IGuiTable getFirstSelection() {
		return (IGuiTable) viewer.getStructuredSelection().getFirstElement();
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	public void addSelectionListener(SingleTableSelectionListener listener) {
		viewer.addSelectionChangedListener(e -> listener.selectionChanged(getFirstSelection()));
	}

	/** Told the selected table, or null when none is. */
	public interface SingleTableSelectionListener {
		void selectionChanged(IGuiTable table);
	}
}
