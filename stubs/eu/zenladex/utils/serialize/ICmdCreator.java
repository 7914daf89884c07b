/* Stand-in of the ZenlaDex host: makes the commands and properties of a saved state. */
package eu.zenladex.utils.serialize;

import java.util.Set;

public interface ICmdCreator {
	ICmdCreator singleton = new ICmdCreator() {
	};

	/** A new command, added to the parent's sub-commands unless the parent is null. */
	default ICommand newCommand(ICommand parent, String name, String value) {
		Command command = new Command(name, value);
		if (parent != null) {
			((Command) parent).addSubCmd(command);
		}
		return command;
	}

	default Command.Property newStringProperty(String name, Set<String> values) {
		return new Command.Property(name, values.toArray(new String[0]));
	}

	default Command.Property newStringProperty(String name, String value) {
		return new Command.Property(name, new String[] { value });
	}
}
