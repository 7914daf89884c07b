package eu.zenladex.grapheme.standalone.internal.metadata.images;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedMap;

import eu.zenladex.block.BlockNotFoundException;
import eu.zenladex.block.project.ProjectUtils;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.IMetadata;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;
import eu.zenladex.utils.tabdata.IColumn;

import java.util.Optional;

/**
 * Class that is used to store image metadata.
 * <p>
 * 
 */
public class ImageMetadata implements IMetadata {

    /**
     * Metadata type.
     */
    public static final String TYPE = "IMAGES";

    /**
     * Images stored in the model, ordered by their associated key.
     */
    private final ImmutableSortedMap<ImageKey, String> images;

    /**
     * Key used to identify an image file.
     * <p>
     * 
     */
    public static class ImageKey implements Comparable<ImageKey> {

        /**
         * Column that the images belong to.
         */
        private final IColumn<?> column;

        /**
         * GUI of the table that the column belongs to.
         */
        private final IGuiTable guiTable;

        /**
         * Prefix added to the fully qualified column name when serializing a
         * {@link ImageKey} instance.
         */
        private static final String COLUMN_IMAGE_PREFIX = "columnImage:";

        /**
         * Constructor.
         * <p>
         * 
         * @param column
         *            Column that represents the parent of the images in this
         *            class. This must be non-{@code null}.
         * @param tableManager
         *            The manager that provides access to the GUI of the table
         *            that the column belongs to. This must be non-{@code null}.
         * @throws ObjectNotFoundException
         *             If the GUI of the table that the column belongs to cannot
         *             be found, this exception is thrown.
         */
        public ImageKey(IColumn<?> column, ITableManager tableManager) throws ObjectNotFoundException {
            Preconditions.checkNotNull(column);
            Preconditions.checkNotNull(tableManager);

            this.column = column;
            // The GUI table is resolved once here. toString, serialization and ordering all depend
            // on it.
            this.guiTable = tableManager.getGuiTable(column.getTable()).orElseThrow(
                    () -> new ObjectNotFoundException("Unable to find GUI table for the given column"));
        }

        @Override
        public int compareTo(ImageKey o) {
            // Ordering follows the serialized form, e.g. "columnImage:A,x" sorts before
            // "columnImage:B,a". Sorted maps use this rather than equals, so two columns with the
            // same table full name and column name count as one key.
            return toString().compareTo(o.toString());
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Only the column contributes, which matches equals. guiTable is ignored by both.
            result = prime * result + ((column == null) ? 0 : column.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            ImageKey other = (ImageKey) obj;
            if (column == null) {
                if (other.column != null) {
                    return false;
                }
            } else if (!column.equals(other.column)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // For example, table "samples" and column "scan" give "columnImage:samples,scan".
            // fromSerializedString parses exactly this format.
            return new StringBuilder().append(COLUMN_IMAGE_PREFIX).append(guiTable.getFullName())
                    .append(",").append(column.getName()).toString();
        }

        /**
         * Method that serializes an image key instance (column).
         * <p>
         * 
         * @param key
         *            The image key to serialize. This must be non-{@code null}.
         * @return See description.
         */
        public static String serialize(ImageKey key) {
            Preconditions.checkNotNull(key);
            return key.toString();
        }

        /**
         * Method that returns the key this serialized string corresponds to.
         * <p>
         * 
         * @param serialized
         *            The serialized string. This must be non-{@code null}.
         * @return See description.
         */
        public static Optional<ImageKey> fromSerializedString(String serialized) {
            Preconditions.checkNotNull(serialized);
            ITableManager tableManager;
            try {
                // Each call looks up the table manager. Without one, the error is reported and the
                // result is empty.
                tableManager = ProjectUtils.getBlock(ITableManager.class);
            } catch (BlockNotFoundException e) {
                ErrorReport.report(e);
                return Optional.empty();
            }

            if (serialized.startsWith(COLUMN_IMAGE_PREFIX)) {
                // A name containing a comma yields more than two parts. An empty column name is
                // dropped by split. Either case returns empty.
                String[] data = serialized.substring(COLUMN_IMAGE_PREFIX.length()).split(",");
                if (data.length == 2) {
                    String tableName = data[0];
                    String columnName = data[1];

                    // Missing tables, missing columns, and keys that fail to build (mapped to
                    // null) all end as an empty Optional.
                    return Optional.ofNullable(tableManager.getTableByName(tableName))
                            .map(IGuiTable::getTableData)
                            .map(table -> table.getColumn(columnName))
                            .map(col -> {
                                try {
                                    return new ImageKey(col, tableManager);
                                } catch (Exception e1) {
                                    // No key can be built for this column
                                    return null;
                                }
                            });
                }
            }
            return Optional.empty();
        }
    }

    /**
     * Basic constructor.
     * <p>
     * 
     * @param images
     *            See {@link #images}.
     */
    public ImageMetadata(ImmutableSortedMap<ImageKey, String> images) {
        // The map is immutable, so getImages can hand it out directly.
        this.images = Preconditions.checkNotNull(images);
    }

    /**
     * Method that returns the image corresponding to a particular column for
     * this index entry.
     * <p>
     * 
     * @param key
     *            The image key. If {@code null}, {@link Optional#empty()} is
     *            returned.
     * @return The absolute image path, if it exists, {@link Optional#empty()}
     *         otherwise.
     */
    public Optional<String> getImage(ImageKey key) {
        // A null key, or a key without an image, gives an empty result. Lookup uses compareTo, so
        // any key with the same table and column name matches.
        return Optional.ofNullable(key).map(images::get);
    }

    /**
     * Method that returns all associated images.
     * <p>
     * 
     * @return See description.
     */
    public ImmutableSortedMap<ImageKey, String> getImages() {
        return images;
    }

}
