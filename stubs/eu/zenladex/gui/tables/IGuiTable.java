/* Stand-in of the ZenlaDex host: a table as the project shows it. */
package eu.zenladex.gui.tables;

import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.tabdata.ITable;

public interface IGuiTable {
	/** Separates the names of a nested table's full name. */
	String SEPARATOR_STRING = "/";

	ITable getTableData();

	String getFullName();

	String getName();

	ImageProvider getImage();
}
