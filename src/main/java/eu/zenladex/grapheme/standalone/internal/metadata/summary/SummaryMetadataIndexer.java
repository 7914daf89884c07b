/*
 * Builds a SummaryMetadata for each row of the current index, but only once a table manager has
 * been injected. A row counts as indexed when the grapheme rule can index every source table of
 * its rows. For such a row, each GUI table gets the values of every index key column that the rule
 * maps for it, taken from the first row of that table. Other rows get unindexed metadata. Each
 * result is stored in the index under this extension's metadata type, with one progress unit per
 * row.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.summary;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Sets;

import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.AMetadataIndexerExtension;
import eu.zenladex.gui.tables.metadata.IIndexedRow;
import eu.zenladex.gui.tables.metadata.IIndexingRule;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Row;

import java.util.Collection;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.di.annotations.Optional;

/**
 * Summary metadata indexer.
 */
public class SummaryMetadataIndexer extends AMetadataIndexerExtension {

	private ITableManager tableManager;

	public boolean canIndex(final IIndexingRule rule) {
		return rule instanceof GraphemeIndexingRule;
	}

	public IStatus run(final IProgressMonitor monitor) {
		// The local copy keeps one manager for the whole run and gives the lambdas below an
		// effectively final reference.
		final ITableManager tmpManager = tableManager;
		if (tmpManager != null) {
			// The cast relies on the index's rule being a GraphemeIndexingRule, which is the only
			// type canIndex accepts.
			final GraphemeIndexingRule rule = (GraphemeIndexingRule) index.getIndexingRule();
			final Collection<IIndexedRow> indexedRows = index.getRows();
			monitor.beginTask("Indexing '" + getMetadataType() + "'", indexedRows.size());
			for (final IIndexedRow indexedRow : indexedRows) {
				// allMatch is true on an empty stream, so an indexed row with no source rows is
				// treated as indexed and gets empty table values.
				final boolean isIndexedRow = indexedRow.getRows().stream().map(Row::getTable).allMatch(table -> rule.canIndex(table));
				final SummaryMetadata metadata;
				if (isIndexedRow) {
					// Index row
					final Set<IGuiTable> insertedTables = Sets.newHashSet();
					final ImmutableListMultimap.Builder<IGuiTable, SummaryMetadata.KeyValue> builder = ImmutableListMultimap.builder();
					indexedRow.getRows().forEach(row -> {
						final ITable table = row.getTable();
						tmpManager.getGuiTable(table).ifPresent(guiTable -> {
							// add returns false for a table already seen, so when several rows
							// come from the same table, only the first row's values are kept.
							if (insertedTables.add(guiTable)) {
								// Keys for which the rule has no column in this table are skipped.
								rule.getIndexKeys().forEach(key -> rule.getTableColumn(table, key).ifPresent(col -> {
									builder.put(guiTable, new SummaryMetadata.KeyValue(key, col, col.get(row)));
								}));
							}
						});
					});
					metadata = new SummaryMetadata(indexedRow, builder.build());
				} else {
					metadata = new SummaryMetadata(indexedRow);
				}
				index.insert(indexedRow, getMetadataType(), metadata);
				monitor.worked(1);
			}
			monitor.done();
		}
		// Returns OK even when no table manager is present and nothing was indexed.
		return Status.OK_STATUS;
	}

	@Inject
	private void setTableManager(@Optional final ITableManager tableManager) {
		this.tableManager = tableManager;
	}

}
