package eu.zenladex.grapheme.standalone.internal.metadata;

import com.google.common.base.Preconditions;

import eu.zenladex.block.BlockNotFoundException;
import eu.zenladex.block.project.ProjectUtils;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.IIndexingRule;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Row;

import java.util.Optional;

/**
 * This class implements an indexing rule that corresponds to the identity
 * function. In other words, the key is the concatenation of a prefix, a
 * separator, the table name, a separator, and the row ID.
 * <p>
 * 
 */
public class IdentityIndexingRule implements IIndexingRule {

    /**
     * Identity indexing rule.
     */
    public static final IdentityIndexingRule INSTANCE = new IdentityIndexingRule();

    /**
     * Table key prefix.
     */
    public static final String IDENTITY_KEY_PREFIX = "IDENTITY";

    /**
     * Table key separator.
     */
    public static final String IDENTITY_KEY_SEPARATOR = "_";

    /**
     * Private constructor.
     */
    private IdentityIndexingRule() {
    }

    @Override
    public Optional<String> getKey(Row row) {
        Preconditions.checkNotNull(row);
        return getIdentityKey(row);
    }

    /**
     * Method that returns an identity key for a row.
     * <p>
     * 
     * @param row
     *            The row to process. This must be non-{@code null}.
     * @return See description. Note that this method may return
     *         {@link Optional#empty()} in certain instances (e.g., if no table
     *         manager can be found).
     */
    public static Optional<String> getIdentityKey(Row row) {
        Preconditions.checkNotNull(row);
        try {
            // The table manager is looked up on every call. If it cannot be found, the error is
            // reported and no key is returned.
            ITableManager tableManager = ProjectUtils.getBlock(ITableManager.class);
            ITable table = row.getTable();
            // For example, the table full name "samples" and row ID 42 give "IDENTITY_samples_42".
            // The result is empty when the table has no GUI table. Names containing "_" make the
            // key ambiguous to split.
            return tableManager.getGuiTable(table)
                    .map(t -> IDENTITY_KEY_PREFIX + IDENTITY_KEY_SEPARATOR + t.getFullName() + IDENTITY_KEY_SEPARATOR
                            + row.getId());
        } catch (BlockNotFoundException e) {
            // Can't get table manager
            ErrorReport.report(e);
            return Optional.empty();
        }
    }

}
