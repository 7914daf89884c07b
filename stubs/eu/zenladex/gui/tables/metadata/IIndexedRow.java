/* Stand-in of the ZenlaDex host: the rows, of any table, that share one index key. */
package eu.zenladex.gui.tables.metadata;

import eu.zenladex.utils.tabdata.Row;

import java.util.Collection;

public interface IIndexedRow {
	Collection<Row> getRows();
}
