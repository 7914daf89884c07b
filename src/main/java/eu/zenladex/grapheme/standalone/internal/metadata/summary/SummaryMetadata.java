package eu.zenladex.grapheme.standalone.internal.metadata.summary;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;

import eu.zenladex.grapheme.standalone.internal.metadata.IndexKey;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.metadata.IIndexedRow;
import eu.zenladex.gui.tables.metadata.IMetadata;
import eu.zenladex.utils.tabdata.IColumn;

/**
 * Summary metadata.
 *
 */
public class SummaryMetadata implements IMetadata {

	/** Type of this metadata. */
	public static final String TYPE = "SUMMARY";

	/**
	 * Fixed by the constructor that was used. Unindexed instances always hold an empty multimap,
	 * never null.
	 */
	private final boolean indexed;
	private final IIndexedRow indexedRow;
	private final ImmutableListMultimap<IGuiTable, KeyValue> tableValues;

	/**
	 * Constructor for unindexed summary metadata.
	 *
	 * @param indexedRow
	 *            indexed row
	 */
	public SummaryMetadata(final IIndexedRow indexedRow) {
		indexed = false;
		this.indexedRow = Preconditions.checkNotNull(indexedRow);
		// An empty multimap instead of null lets callers iterate the table values without a null
		// check.
		tableValues = ImmutableListMultimap.of();
	}

	/**
	 * Constructor for indexed summary metadata.
	 *
	 * @param indexedRow
	 *            indexed row
	 * @param tableValues
	 *            key values per table
	 */
	public SummaryMetadata(final IIndexedRow indexedRow, final ImmutableListMultimap<IGuiTable, KeyValue> tableValues) {
		indexed = true;
		this.indexedRow = Preconditions.checkNotNull(indexedRow);
		this.tableValues = Preconditions.checkNotNull(tableValues);
	}

	/**
	 * Returns whether the row is indexed.
	 *
	 * @return <code>true</code> if the row is indexed, <code>false</code> otherwise
	 */
	public boolean isIndexed() {
		return indexed;
	}

	/**
	 * Returns indexed row.
	 *
	 * @return indexed row
	 */
	public IIndexedRow getIndexedRow() {
		return indexedRow;
	}

	/**
	 * Returns table values.
	 *
	 * @return table values
	 */
	public ImmutableListMultimap<IGuiTable, KeyValue> getTableValues() {
		return tableValues;
	}

	/**
	 * Immutable key/value.
	 *
	 *
	 */
	public static class KeyValue {

		private final IndexKey key;
		private final IColumn<?> column;
		private final Object value;

		/**
		 * Constructor.
		 *
		 * @param key
		 *            key
		 * @param column
		 *            column
		 * @param value
		 *            value
		 */
		public KeyValue(final IndexKey key, final IColumn<?> column, final Object value) {
			this.key = Preconditions.checkNotNull(key);
			this.column = Preconditions.checkNotNull(column);
			// The value may be null, for example when the cell is empty. getFormattedValue then
			// returns an empty string.
			this.value = value;
		}

		/**
		 * Returns key.
		 *
		 * @return key
		 */
		public IndexKey getKey() {
			return key;
		}

		/**
		 * Returns column.
		 *
		 * @return column
		 */
		public IColumn<?> getColumn() {
			return column;
		}

		/**
		 * Returns value.
		 *
		 * @return value
		 */
		public Object getValue() {
			return value;
		}

		/**
		 * Returns formatted value.
		 *
		 * @return formatted value
		 */
		public String getFormattedValue() {
			// The raw cast is needed because the column's type parameter is a wildcard. format is
			// only reached with a non-null value.
			return (value != null) ? ((IColumn) column).format(value) : "";
		}

	}

}
