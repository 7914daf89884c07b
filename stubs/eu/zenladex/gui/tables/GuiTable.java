/* Stand-in of the ZenlaDex host: a top-level table of the project, so its full name is its name. */
package eu.zenladex.gui.tables;

import eu.zenladex.gui.ImgZenlaDex;
import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Table;

public class GuiTable extends ModelObject implements IGuiTable {
	private final Table table;

	public GuiTable(Table table) {
		this.table = table;
	}

	@Override
	public Table getTableData() {
		return table;
	}

	@Override
	public String getFullName() {
		return table.getName();
	}

	@Override
	public String getName() {
		return table.getName();
	}

	@Override
	public ImageProvider getImage() {
		return ImgZenlaDex.TABLE;
	}
}
