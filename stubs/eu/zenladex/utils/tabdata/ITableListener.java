/* Stand-in of the ZenlaDex host: told of every change of a table. */
package eu.zenladex.utils.tabdata;

public interface ITableListener {
	void tableUpdated(ITableUpdate update);

	/** Type 0: a cell set; 1: a column added; 2: a column removed; 3: any other change. */
	interface ITableUpdate {
		int getType();

		IColumn<?> getCol();
	}
}
