/*
 * Holds the editable state of an indexing rule while the wizard runs: an ordered list of named,
 * typed keys, the table columns mapped to each key, and the set of tables excluded from indexing.
 * The constructor seeds this state from an existing rule when one is given. Add, remove and map
 * calls then change it, and createRule turns it back into a new rule. When a table has no stored
 * column for a key, lookups fall back to a matching column of that table.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.wizard;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.grapheme.standalone.internal.metadata.IndexKey;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITable;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class RuleEditModel extends ModelObject {

	public ITableManager getTableManager() {
		return tableManager;
	}

	/**
	 * Editable key that keeps a reference to its owning model so a type change can clear that
	 * model's mappings; only the model constructs instances.
	 */
	public static class KeyModel {

		private final RuleEditModel model;

		private String name;

		private Class<?> type;

		private KeyModel(String name, Class<?> type, RuleEditModel model) {
			super();
			this.model = model;
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			checkArgument(!Strings.isNullOrEmpty(name));
			this.name = name;
		}

		public Class<?> getType() {
			return type;
		}

		public void setType(Class<?> type) {
			checkNotNull(type);
			// Only a real type change discards the key's mappings, since columns chosen for the
			// old type may no longer fit; setting the same type keeps them.
			if (!this.type.equals(type)) {
				this.type = type;
				model.clearMappings(this);
			}
		}

	}

	private final ITableManager tableManager;

	private final List<KeyModel> keys = Lists.newArrayList();

	/**
	 * KeyModel does not override equals, so entries are grouped by key identity; HashMultimap
	 * stores a repeated key-column pair once.
	 */
	private final Multimap<KeyModel, IColumn<?>> keyMappings = HashMultimap.create();

	/**
	 * Tables are indexed by default; a table counts as unindexed only while it is in this set.
	 */
	private final Set<ITable> unindexedTables = Sets.newHashSet();

	public RuleEditModel(ITableManager tableManager, Optional<GraphemeIndexingRule> existingRule) {
		super();
		checkNotNull(tableManager);
		checkNotNull(existingRule);
		this.tableManager = tableManager;
		existingRule.ifPresent(rule -> {
			final ImmutableList<IndexKey> ruleKeys = rule.getIndexKeys();
			final Multimap<IndexKey, IColumn<?>> ruleMappings = rule.getKeyMappings();
			unindexedTables.addAll(rule.getUnindexedTables());
			ruleKeys.forEach(k -> {
				final KeyModel keyModel = new KeyModel(k.getName(), k.getColumnType(), this);
				keys.add(keyModel);
				// Mappings are copied onto the new KeyModel, so from here on they follow the
				// editable key rather than the rule's IndexKey.
				ruleMappings.get(k).forEach(col -> keyMappings.put(keyModel, col));
			});
		});
	}

	public KeyModel addKey() {
		final Set<String> usedNames = keys.stream().map(k -> k.getName()).collect(Collectors.toSet());
		// The name avoids every current key name; the type defaults to the first entry of
		// COLUMN_TYPES.
		final String keyName = JavaUtils.getUniqueProgressiveString("key", usedNames);
		final Class<?> keyType = GraphemeIndexingRule.COLUMN_TYPES.get(0);
		final KeyModel newKey = new KeyModel(keyName, keyType, this);
		keys.add(newKey);
		return newKey;
	}

	public void removeKey(KeyModel key) {
		checkNotNull(key);
		// Mappings are cleared before the key is dropped, so no entries for a removed key stay in
		// keyMappings.
		clearMappings(key);
		keys.remove(key);
	}

	public List<KeyModel> getKeys() {
		return Collections.unmodifiableList(keys);
	}

	public boolean isIndexed(ITable table) {
		checkNotNull(table);
		return !unindexedTables.contains(table);
	}

	public void setIndexed(ITable table, boolean indexed) {
		if (indexed)
			unindexedTables.remove(table);
		else
			unindexedTables.add(table);
	}

	public boolean hasValidMappings(ITable table) {
		checkNotNull(table);
		// An unindexed table needs no mappings, so it always passes; with zero keys allMatch is
		// also true.
		if (!isIndexed(table))
			return true;
		// Passing false keeps validation free of side effects: fallback matches are checked but
		// not stored.
		return keys.stream().allMatch(key -> getTableColumnInternal(table, key, false).isPresent());
	}

	public Optional<IColumn<?>> getTableColumn(ITable table, KeyModel key) {
		checkNotNull(table);
		checkNotNull(key);
		return getTableColumnInternal(table, key, true);
	}

	public void mapTableColumn(IColumn<?> column, KeyModel key) {
		checkNotNull(column);
		checkNotNull(key);
		// Any column already mapped for the same table and key is removed first, keeping at most
		// one column per key and table.
		getStoredTableColumn(column.getTable(), key).ifPresent(col -> keyMappings.remove(key, col));
		keyMappings.put(key, column);
	}

	public GraphemeIndexingRule createRule() {
		final List<IndexKey> builtKeys = Lists.newArrayListWithExpectedSize(keys.size());
		final Multimap<IndexKey, IColumn<?>> builtMappings = HashMultimap.create();
		keys.forEach(key -> {
			final IndexKey builtKey = new IndexKey(key.getName(), key.getType());
			builtKeys.add(builtKey);
			// Mappings to unindexed tables stay in the model but are left out of the built rule,
			// so indexing a table again restores them.
			keyMappings.get(key).stream().filter(col -> isIndexed(col.getTable())).forEach(col -> builtMappings.put(builtKey, col));
		});
		return new GraphemeIndexingRule(builtKeys, builtMappings, unindexedTables);
	}

	public Optional<IColumn<?>> getStoredTableColumn(ITable table, KeyModel key) {
		return keyMappings.get(key).stream().filter(col -> table.equals(col.getTable())).findFirst();
	}

	private Optional<IColumn<?>> getTableColumnInternal(ITable table, KeyModel key, boolean storeComputed) {
		final Optional<IColumn<?>> storedColumn = getStoredTableColumn(table, key);
		if (storedColumn.isPresent())
			return storedColumn;
		// fall back to a non-derived column matching the key by name and kind
		final Optional<IColumn<?>> computedColumn = table.getColumns().stream().filter(LambdaUtils.typePredicate(IDerivedColumn.class).negate())
				.filter(col -> key.getName().equals(col.getName())).filter(col -> key.getType().equals(col.getKind())).findFirst();
		// Example: key "id" with type T, and a table holding a non-derived column "id" of kind T;
		// that column is returned, and it is stored as a mapping only when storeComputed is true.
		if (storeComputed && computedColumn.isPresent())
			mapTableColumn(computedColumn.get(), key);
		return computedColumn;
	}

	private void clearMappings(KeyModel key) {
		keyMappings.removeAll(key);
	}

}
