/* Stand-in of the ZenlaDex host: a table of rows and typed columns. */
package eu.zenladex.utils.tabdata;

import java.util.List;

public interface ITable {
	IColumn<?> getColumn(String name);

	List<IColumn<?>> getColumns();

	Object get(Row row, IColumn<?> column);

	void registerListener(ITableListener listener);

	void removeListener(ITableListener listener);
}
