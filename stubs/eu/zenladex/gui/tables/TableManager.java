/* Stand-in of the ZenlaDex host: the project's table manager. */
package eu.zenladex.gui.tables;

import eu.zenladex.gui.tables.metadata.AMetadataIndexerExtension;
import eu.zenladex.gui.tables.metadata.IMetadataIndexer;
import eu.zenladex.gui.tables.metadata.MetadataIndexer;
import eu.zenladex.utils.IElementListener;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.contexts.IEclipseContext;

public class TableManager implements ITableManager {
	private final List<IGuiTable> tables = new ArrayList<>();
	private final List<IElementListener<IGuiTable>> listeners = new CopyOnWriteArrayList<>();
	private final SynchronizationReference synchronizationReference = new SynchronizationReference();
	private final MetadataIndexer indexer;

	/** The indexer extensions, by metadata type, are made in the project context. */
	public TableManager(IEclipseContext projectContext, Map<String, Class<? extends AMetadataIndexerExtension>> extensions) {
		indexer = new MetadataIndexer(this, projectContext, extensions);
	}

	public IGuiTable addTable(Table table) {
		IGuiTable guiTable = new GuiTable(table);
		tables.add(guiTable);
		listeners.forEach(l -> l.elementAdded(guiTable));
		return guiTable;
	}

	public void removeTable(IGuiTable table) {
		tables.remove(table);
		listeners.forEach(l -> l.elementRemoved(table));
	}

	@Override
	public IMetadataIndexer getIndexer() {
		return indexer;
	}

	@Override
	public List<IGuiTable> getTables() {
		return tables;
	}

	@Override
	public Optional<IGuiTable> getGuiTable(ITable table) {
		return tables.stream().filter(t -> t.getTableData() == table).findFirst();
	}

	@Override
	public IGuiTable getTableByName(String fullName) {
		return tables.stream().filter(t -> t.getFullName().equals(fullName)).findFirst().orElse(null);
	}

	@Override
	public void addElementListener(IElementListener<IGuiTable> listener) {
		listeners.add(listener);
	}

	@Override
	public void removeElementListener(IElementListener<IGuiTable> listener) {
		listeners.remove(listener);
	}

	@Override
	public SynchronizationReference getSynchronizationReference() {
		return synchronizationReference;
	}
}
