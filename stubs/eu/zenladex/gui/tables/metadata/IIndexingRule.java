/* Stand-in of the ZenlaDex host: gives each row its index key. */
package eu.zenladex.gui.tables.metadata;

import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Row;

import java.util.Optional;

public interface IIndexingRule {
	/** The row's key; rows without one are left out of the index. */
	Optional<String> getKey(Row row);

	default boolean canIndex(ITable table) {
		return true;
	}

	default void columnDeleted(IColumn<?> column) {
	}

	default void tableDeleted(ITable table) {
	}
}
