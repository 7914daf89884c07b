/* Stand-in of the ZenlaDex host: an in-memory table, read from a CSV file whose first line is name:TYPE per column. */
package eu.zenladex.utils.tabdata;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class Table implements ITable {
	private final String name;
	private final Path source;
	private final List<IColumn<?>> columns = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();
	private final Map<Row, Map<IColumn<?>, Object>> cells = new HashMap<>();
	private final List<ITableListener> listeners = new CopyOnWriteArrayList<>();

	public Table(String name, Path source) {
		this.name = name;
		this.source = source;
	}

	public static Table readCsv(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		Table table = new Table(file.getFileName().toString().replaceFirst("\\.[^.]*$", ""), file);
		for (String header : lines.get(0).split(",", -1)) {
			String[] nameType = header.split(":", 2);
			table.addColumn(nameType[0].trim(), ColumnType.valueOf(nameType[1].trim().toUpperCase()));
		}
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isBlank()) {
				String[] texts = line.split(",", -1);
				Row row = table.addRow();
				for (int i = 0; i < texts.length && i < table.columns.size(); i++) {
					table.cells.get(row).put(table.columns.get(i), ((Column<?>) table.columns.get(i)).getType().parse(texts[i]));
				}
			}
		}
		return table;
	}

	public String getName() {
		return name;
	}

	public Path getSource() {
		return source;
	}

	public List<Row> getRows() {
		return rows;
	}

	@Override
	public IColumn<?> getColumn(String columnName) {
		return columns.stream().filter(c -> c.getName().equals(columnName)).findFirst().orElse(null);
	}

	@Override
	public List<IColumn<?>> getColumns() {
		return columns;
	}

	@Override
	public Object get(Row row, IColumn<?> column) {
		return cells.get(row).get(column);
	}

	public void set(Row row, IColumn<?> column, Object value) {
		cells.get(row).put(column, value);
		fire(0, column);
	}

	public IColumn<?> addColumn(String columnName, ColumnType type) {
		Column<?> column = new Column<>(this, columnName, type);
		columns.add(column);
		fire(1, column);
		return column;
	}

	public void removeColumn(IColumn<?> column) {
		columns.remove(column);
		cells.values().forEach(values -> values.remove(column));
		fire(2, column);
	}

	public Row addRow() {
		Row row = new Row(this, rows.size() + 1);
		rows.add(row);
		cells.put(row, new HashMap<>());
		fire(3, null);
		return row;
	}

	@Override
	public void registerListener(ITableListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ITableListener listener) {
		listeners.remove(listener);
	}

	private void fire(int type, IColumn<?> column) {
		ITableListener.ITableUpdate update = new ITableListener.ITableUpdate() {
			@Override
			public int getType() {
				return type;
			}

			@Override
			public IColumn<?> getCol() {
				return column;
			}
		};
		listeners.forEach(l -> l.tableUpdated(update));
	}

	private static class Column<T> implements IColumn<T> {
		private final Table table;
		private final String name;
		private final ColumnType type;
		private FileColumnType fileColumnType = FileColumnType.NONE;
		private File relativeFileBaseDir;

		Column(Table table, String name, ColumnType type) {
			this.table = table;
			this.name = name;
			this.type = type;
		}

		ColumnType getType() {
			return type;
		}

		@Override
		public ITable getTable() {
			return table;
		}

		@Override
		public Class<?> getKind() {
			return type.getKind();
		}

		@Override
		public String getName() {
			return name;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get(Row row) {
			return (T) table.get(row, this);
		}

		@Override
		public String format(T value) {
			return String.valueOf(value);
		}

		@Override
		public FileColumnType getFileColumnType() {
			return fileColumnType;
		}

		@Override
		public void setFileColumnType(FileColumnType fileColumnType) {
			this.fileColumnType = fileColumnType;
			table.fire(3, this);
		}

		@Override
		public Optional<File> getRelativeFileBaseDir() {
			return Optional.ofNullable(relativeFileBaseDir);
		}

		@Override
		public void setRelativeFileBaseDir(File baseDir) {
			this.relativeFileBaseDir = baseDir;
			table.fire(3, this);
		}
	}
}
