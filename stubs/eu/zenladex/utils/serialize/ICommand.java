/* Stand-in of the ZenlaDex host: a node of a saved state: a name, a value, properties and sub-commands. */
package eu.zenladex.utils.serialize;

import java.util.List;

public interface ICommand {
	String getValue();

	void addProperty(Command.Property property);

	ICommand getSubCmdByName(String name);

	List<ICommand> getAllSubCmdByName(String name);

	String[] getPropertyValueByName(String name, String[] defaultValue);

	String getPropertyValueByName(String name);
}
