/* Stand-in of the ZenlaDex host: the tables of the open project and their index. */
package eu.zenladex.gui.tables;

import eu.zenladex.gui.tables.metadata.IMetadataIndexer;
import eu.zenladex.utils.IElementListener;
import eu.zenladex.utils.tabdata.ITable;

import java.util.List;
import java.util.Optional;

public interface ITableManager {
	IMetadataIndexer getIndexer();

	List<IGuiTable> getTables();

	Optional<IGuiTable> getGuiTable(ITable table);

	/** The table of that full name, or null. */
	IGuiTable getTableByName(String fullName);

	void addElementListener(IElementListener<IGuiTable> listener);

	void removeElementListener(IElementListener<IGuiTable> listener);

	SynchronizationReference getSynchronizationReference();
}
