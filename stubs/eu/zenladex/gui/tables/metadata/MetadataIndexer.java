/* Stand-in of the ZenlaDex host: the indexer: each build groups every row of every table by the rule's key, then runs the extensions that can index under the rule. */
package eu.zenladex.gui.tables.metadata;

import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.utils.tabdata.Table;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class MetadataIndexer implements IMetadataIndexer {
	private final ITableManager tableManager;
	private final IEclipseContext context;
	private final Map<String, Class<? extends AMetadataIndexerExtension>> extensionClasses;
	private final Map<String, AMetadataIndexerExtension> extensions = new LinkedHashMap<>();
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
	private Optional<IIndexingRule> rule = Optional.empty();
	private MetadataIndex index = new MetadataIndex(null);

	public MetadataIndexer(ITableManager tableManager, IEclipseContext context,
			Map<String, Class<? extends AMetadataIndexerExtension>> extensionClasses) {
		this.tableManager = tableManager;
		this.context = context;
		this.extensionClasses = extensionClasses;
	}

	@Override
	public void setIndexingRule(Optional<IIndexingRule> rule) {
		this.rule = rule;
		resetIndex();
	}

	@Override
	public void refresh() {
		resetIndex();
	}

	@Override
	public void resetIndex() {
		MetadataIndex newIndex = new MetadataIndex(rule.orElse(null));
		rule.ifPresent(r -> {
			tableManager.getTables().forEach(t -> ((Table) t.getTableData()).getRows()
					.forEach(row -> r.getKey(row).ifPresent(key -> newIndex.add(key, row))));
			extensionClasses.forEach((type, extensionClass) -> {
				AMetadataIndexerExtension extension = extensions.computeIfAbsent(type,
						t -> ContextInjectionFactory.make(extensionClass, context));
				if (extension.canIndex(r)) {
					extension.setIndex(type, newIndex);
					extension.run(new NullProgressMonitor());
				}
			});
		});
		index = newIndex;
		listeners.forEach(Runnable::run);
	}

	/** Builds run to their end when asked, so there is no build to stop. */
	@Override
	public void stop() {
	}

	@Override
	public MetadataIndex getIndex() {
		return index;
	}

	@Override
	public void addIndexListener(Runnable listener) {
		listeners.add(listener);
	}

	@Override
	public void removeIndexListener(Runnable listener) {
		listeners.remove(listener);
	}
}
