/* Stand-in of the ZenlaDex host: one build of the index: the indexed rows and their metadata by type. */
package eu.zenladex.gui.tables.metadata;

import eu.zenladex.utils.tabdata.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MetadataIndex {
	private final IIndexingRule rule;
	private final Map<String, IIndexedRow> rowsByKey = new LinkedHashMap<>();
	private final Map<Row, IIndexedRow> indexedRows = new HashMap<>();
	private final Map<IIndexedRow, Map<String, IMetadata>> metadata = new HashMap<>();

	public MetadataIndex(IIndexingRule rule) {
		this.rule = rule;
	}

	/** Null while no rule is set. */
	public IIndexingRule getIndexingRule() {
		return rule;
	}

	void add(String key, Row row) {
		IIndexedRow indexedRow = rowsByKey.computeIfAbsent(key, k -> {
			List<Row> rows = new ArrayList<>();
			return () -> rows;
		});
		indexedRow.getRows().add(row);
		indexedRows.put(row, indexedRow);
	}

	public Collection<IIndexedRow> getRows() {
		return rowsByKey.values();
	}

	public IIndexedRow getIndexedRow(Row row) {
		return indexedRows.get(row);
	}

	public void insert(IIndexedRow row, String metadataType, IMetadata data) {
		metadata.computeIfAbsent(row, r -> new HashMap<>()).put(metadataType, data);
	}

	/** The metadata of that type of the indexed row that holds the row, if it is of that class. */
	public <M extends IMetadata> Optional<M> getMetadata(Row row, String metadataType, Class<M> metadataClass) {
		return Optional.ofNullable(indexedRows.get(row)).map(metadata::get).map(m -> m.get(metadataType))
				.filter(metadataClass::isInstance).map(metadataClass::cast);
	}
}
