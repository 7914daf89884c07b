/* Stand-in of the ZenlaDex host: the in-memory command tree, written to and read from a project file. */
package eu.zenladex.utils.serialize;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * File format, one line a node: its depth, "C" or "P", then its name and values, each URL-encoded
 * and separated by a space; "~" stands for a null command value.
 */
public class Command implements ICommand {
	private static final String NULL = "~";

	private final String name;
	private final String value;
	private final Map<String, String[]> properties = new LinkedHashMap<>();
	private final List<ICommand> subCommands = new ArrayList<>();

	public Command(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** A named string property with its values. */
	public static class Property {
		private final String name;
		private final String[] values;

		public Property(String name, String[] values) {
			this.name = name;
			this.values = values;
		}
	}

	@Override
	public String getValue() {
		return value;
	}

	void addSubCmd(Command command) {
		subCommands.add(command);
	}

	@Override
	public void addProperty(Property property) {
		properties.put(property.name, property.values);
	}

	@Override
	public ICommand getSubCmdByName(String subName) {
		List<ICommand> all = getAllSubCmdByName(subName);
		return all.isEmpty() ? null : all.get(0);
	}

	@Override
	public List<ICommand> getAllSubCmdByName(String subName) {
		return subCommands.stream().filter(c -> ((Command) c).name.equals(subName)).collect(Collectors.toList());
	}

	@Override
	public String[] getPropertyValueByName(String propertyName, String[] defaultValue) {
		return properties.getOrDefault(propertyName, defaultValue);
	}

	@Override
	public String getPropertyValueByName(String propertyName) {
		String[] values = properties.get(propertyName);
		return values == null || values.length == 0 ? null : values[0];
	}

	public void write(Path file) throws IOException {
		List<String> lines = new ArrayList<>();
		write(lines, 0);
		Files.write(file, lines, StandardCharsets.UTF_8);
	}

	private void write(List<String> lines, int depth) {
		lines.add(depth + " C " + encode(name) + " " + (value == null ? NULL : encode(value)));
		properties.forEach((key, values) -> lines.add(depth + " P " + encode(key)
				+ Arrays.stream(values).map(v -> " " + encode(v)).collect(Collectors.joining())));
		subCommands.forEach(c -> ((Command) c).write(lines, depth + 1));
	}

	public static Command read(Path file) throws IOException {
		Deque<Command> path = new ArrayDeque<>();
		Command root = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] tokens = line.split(" ", -1);
			int depth = Integer.parseInt(tokens[0]);
			while (path.size() > depth + ("C".equals(tokens[1]) ? 0 : 1)) {
				path.pop();
			}
			if ("C".equals(tokens[1])) {
				Command command = new Command(decode(tokens[2]), NULL.equals(tokens[3]) ? null : decode(tokens[3]));
				if (path.isEmpty()) {
					root = command;
				} else {
					path.peek().addSubCmd(command);
				}
				path.push(command);
			} else {
				String[] values = Arrays.stream(tokens, 3, tokens.length).map(Command::decode).toArray(String[]::new);
				path.peek().properties.put(decode(tokens[2]), values);
			}
		}
		if (root == null) {
			throw new IOException("Empty project file: " + file);
		}
		return root;
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
