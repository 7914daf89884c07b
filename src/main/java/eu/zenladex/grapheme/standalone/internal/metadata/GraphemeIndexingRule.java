package eu.zenladex.grapheme.standalone.internal.metadata;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import eu.zenladex.gui.tables.metadata.IIndexingRule;
import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.gui.types.Timestamp;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Row;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * This class implements an indexing rule that is based on a set of keys. Every
 * key relates to one or more columns having a name corresponding to the key's
 * name.
 * <p>
 * 
 */
public class GraphemeIndexingRule implements IIndexingRule {

    /**
     * All allowed column types.
     */
    public static final ImmutableList<Class<?>> COLUMN_TYPES = ImmutableList.of(Double.class, Integer.class,
            String.class, Date.class, Time.class);

    /**
     * Number of characters a hash string has.
     */
    private static final int HASH_STRING_LENGTH = 8;

    /**
     * This string is added to the hash when no value is assigned for a particular
     * column.
     */
    private static final String NULL_VALUE_CONTRIBUTION = "#1Chr0M3!";

    /**
     * List of keys that this rule uses.
     */
    private final ImmutableList<IndexKey> keys;

    /**
     * Map that stores key to column relations.
     */
    private final Multimap<IndexKey, IColumn<?>> keyMappings = HashMultimap.create();

    /**
     * List of tables that should not be indexed by this rule.
     */
    private final Set<ITable> unindexedTables;

    /**
     * Basic constructor for this rule.
     * <p>
     * 
     * @param keys
     *            The keys that this rule should use. This must be non-{@code null}
     *            and should contain no duplicates.
     * @param keyMappings
     *            The key to column mappings to use for this rule. This must be
     *            non-{@code null}. Note that only those columns that correspond to
     *            a key included in {@code keys}, have a type equal to the key's
     *            type, do not belong to unindexed tables, and are the first
     *            column from a particular table belonging to a key's set of
     *            columns, are taken into account (all other entries are ignored).
     * @param unindexedTables
     *            The tables that should be excluded from indexing when using this
     *            rule. This must be non-{@code null}.
     */
    public GraphemeIndexingRule(List<IndexKey> keys, Multimap<IndexKey, IColumn<?>> keyMappings,
            Set<ITable> unindexedTables) {
        Preconditions.checkNotNull(keys);
        Preconditions.checkNotNull(keyMappings);
        Preconditions.checkNotNull(unindexedTables);

        // Copies are taken so that later changes to the caller's collections do not affect the
        // rule. The unindexed set stays mutable because tableDeleted removes from it.
        this.keys = ImmutableList.copyOf(keys);

        this.unindexedTables = Sets.newHashSet(unindexedTables);

        // Create key mappings
        for (IndexKey key : keys) {
            // A key with no entry yields an empty collection, so it simply gets no mappings.
            Collection<IColumn<?>> mappings = keyMappings.get(key);

            Set<ITable> keyTables = Sets.newHashSetWithExpectedSize(mappings.size());
            for (IColumn<?> mappedColumn : mappings) {
                ITable table = mappedColumn.getTable();
                if (!unindexedTables.contains(table)) {
                    // Test that the column has the same type as the key,
                    // and another column from the same table is not mapped to
                    // the key
                    if (key.getColumnType().equals(mappedColumn.getKind()) && keyTables.add(table)) {
                        this.keyMappings.put(key, mappedColumn);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void columnDeleted(IColumn<?> column) {
        Preconditions.checkNotNull(column);
        // This removes the column from every key that maps it. Afterwards getTableColumn may still
        // find a column by name for that table.
        keys.forEach(k -> keyMappings.remove(k, column));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tableDeleted(ITable table) {
        Preconditions.checkNotNull(table);
        // The table is dropped from the unindexed set first, so getTableColumn below does not
        // return empty for it. For columns found only by name, the removal is a no-op.
        unindexedTables.remove(table);
        keys.forEach(k -> getTableColumn(table, k).ifPresent(col -> keyMappings.remove(k, col)));
    }

    /**
     * Method that returns the keys set for this rule.
     * <p>
     * 
     * @return See description.
     */
    public ImmutableList<IndexKey> getIndexKeys() {
        return keys;
    }

    /**
     * Method that returns the rule's mappings from keys to columns.
     * <p>
     * 
     * @return See description. Note that the returned collection is unmodifiable.
     */
    public Multimap<IndexKey, IColumn<?>> getKeyMappings() {
        // This is a read-only view, so it reflects later column and table deletions.
        return Multimaps.unmodifiableMultimap(keyMappings);
    }

    /**
     * Method that returns the list of tables that will not be indexed using this
     * rule.
     * <p>
     * 
     * @return See description. Note that the returned set is unmodifiable.
     */
    public Set<ITable> getUnindexedTables() {
        return Collections.unmodifiableSet(unindexedTables);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Optional<String> getKey(Row row) {
        ITable table = row.getTable();
        if (canIndex(table)) {
            Hasher hasher = Hashing.sha256().newHasher();

            for (IndexKey key : keys) {
                // canIndex has just confirmed that every key resolves to a column, so get() does
                // not throw.
                IColumn<?> col = getTableColumn(table, key).get();
                Object value = table.get(row, col);
                if (value != null) {
                    // Key order matters because the hasher is order-sensitive. A value of an
                    // unlisted type is reported and adds nothing to the hash.
                    if (value instanceof Timestamp) {
                        hasher.putLong(((Timestamp) value).longValue());
                    } else if (value instanceof Double) {
                        hasher.putDouble((Double) value);
                    } else if (value instanceof Integer) {
                        hasher.putInt((Integer) value);
                    } else if (value instanceof String) {
                        hasher.putUnencodedChars((String) value);
                    } else {
                        ErrorReport.report("Unexpected value type: " + value.getClass());
                    }
                } else {
                    // A fixed marker stands in for a missing value, so the missing value still
                    // adds bytes to the hash.
                    hasher.putUnencodedChars(NULL_VALUE_CONTRIBUTION);
                }
            }

            // The hex form of SHA-256 is 64 characters. Only the first 8 are kept (32 bits, e.g.
            // "3fa9c2e1"), so distinct rows can share a key.
            return Optional.of(hasher.hash().toString().substring(0, HASH_STRING_LENGTH));
        } else {
            // A row in a table that cannot be indexed falls back to its per-row identity key.
            return IdentityIndexingRule.getIdentityKey(row);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canIndex(ITable table) {
        Preconditions.checkNotNull(table);
        if (unindexedTables.contains(table)) {
            return false;
        }

        // All keys must be mapped to a column
        return LambdaUtils.allMatch(keys.stream(), k -> getTableColumn(table, k).isPresent());
    }

    /**
     * Method that returns the column of a table that corresponds to a key, if
     * any. Unindexed tables have no such column.
     */
    public Optional<IColumn<?>> getTableColumn(ITable table, IndexKey key) {
        Preconditions.checkNotNull(table);
        Preconditions.checkNotNull(key);
        if (unindexedTables.contains(table)) {
            return Optional.empty();
        }

        // First check if the user has already defined a mapping
        Optional<IColumn<?>> storedColumn = keyMappings.get(key).stream().filter(col -> table.equals(col.getTable()))
                .findFirst();
        if (storedColumn.isPresent()) {
            return storedColumn;
        } else {
            // Otherwise, see if a column directly matches the key's criteria
            return table.getColumns().stream()
                    .filter(LambdaUtils.typePredicate(IDerivedColumn.class).negate())
                    .filter(col -> key.getName().equals(col.getName()))
                    .filter(col -> key.getColumnType().equals(col.getKind()))
                    .findFirst();
        }
    }
}
