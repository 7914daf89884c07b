/* Stand-in of the ZenlaDex host: extensions of the table view. */
package eu.zenladex.gui.tables;

import eu.zenladex.utils.BooleanReference;
import eu.zenladex.utils.IBooleanReference;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

public interface ITableViewerExtension {

	/** An extension that offers actions on the active column in the column header's menu. */
	interface IColumnExtension extends IDisposable {
		void init(ITable tableData, Shell shell, TableViewer viewer, TableColumn dummyRowIdColumn,
				Optional<TableColumn> dummyWindowsColumn, IDisposableChain disposables, BooleanReference isEndEditingOnRow,
				IBooleanReference canEditRow);

		void notifyChangedColumn(IColumn<?> activeColumn);

		List<Action> getMenuActions();

		/** A column extension that changes the column's settings. */
		interface Modify extends IColumnExtension {
		}
	}
}
