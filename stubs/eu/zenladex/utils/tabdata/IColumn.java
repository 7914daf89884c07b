/* Stand-in of the ZenlaDex host: a typed column of a table, which may name files. */
package eu.zenladex.utils.tabdata;

import java.io.File;
import java.util.Optional;

public interface IColumn<T> {
	ITable getTable();

	Class<?> getKind();

	String getName();

	T get(Row row);

	String format(T value);

	FileColumnType getFileColumnType();

	void setFileColumnType(FileColumnType type);

	Optional<File> getRelativeFileBaseDir();

	void setRelativeFileBaseDir(File baseDir);

	/** How a column's cells name files. */
	enum FileColumnType {
		NONE("Not a file column"), ABSOLUTE_PATH("Absolute file path"), RELATIVE_PATH("Relative file path");

		private final String userFriendlyName;

		private FileColumnType(String userFriendlyName) {
			this.userFriendlyName = userFriendlyName;
		}

		public String getUserFriendlyName() {
			return userFriendlyName;
		}
	}
}
