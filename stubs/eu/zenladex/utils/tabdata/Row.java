/* Stand-in of the ZenlaDex host: a row of a table, with an id unique in it. */
package eu.zenladex.utils.tabdata;

public class Row {
	private final ITable table;
	private final int id;

	public Row(ITable table, int id) {
		this.table = table;
		this.id = id;
	}

	public ITable getTable() {
		return table;
	}

	public int getId() {
		return id;
	}
}
