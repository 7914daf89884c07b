/*
 * For each indexed row, scans every underlying table row's string columns that are marked as file
 * columns and collects readable image files into a map keyed by column. The map is stored as image
 * metadata for that indexed row. The table manager is injected optionally; without it, run indexes
 * nothing but still reports OK.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.images;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;

import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.AMetadataIndexerExtension;
import eu.zenladex.gui.tables.metadata.IIndexedRow;
import eu.zenladex.utils.exceptions.ObjectNotFoundException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Row;

import java.io.File;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.di.annotations.Optional;

/**
 * Metadata indexer that searches for files with image content.
 * <p>
 * 
 */
public class ImageIndexer extends AMetadataIndexerExtension {

    /**
     * Image file extensions.
     */
    private static final ImmutableList<String> IMAGE_FILE_EXTENSIONS = ImmutableList.of("bmp", "png", "gif", "jpg");

    /**
     * File name pattern.
     */
    private static final Pattern FILE_NAME_PATTERN;
    static {
        // With the listed extensions this builds "\.(?i:bmp|png|gif|jpg)", so the extension match
        // ignores case.
        String extensionsPattern = IMAGE_FILE_EXTENSIONS.stream()
                .collect(Collectors.joining("|", "\\.(?i:", ")"));
        // The "^.+" prefix requires at least one character before the dot, so "scan.PNG" matches
        // but a bare ".png" does not.
        FILE_NAME_PATTERN = Pattern.compile("^.+" + extensionsPattern + "$");
    }

    /**
     * Table manager to use for finding columns with images.
     */
    private ITableManager tableManager;

    /**
     * Injector that sets the table manager to use.
     * <p>
     * 
     * @param tableManager
     *            See field definition.
     */
    @Inject
    private void setTableManager(@Optional ITableManager tableManager) {
        // The value is null when no table manager is available in the context.
        this.tableManager = tableManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IStatus run(IProgressMonitor monitor) {
        // The lambda below needs an effectively final local, and this copy also keeps the field
        // from changing between the null check and its use.
        ITableManager tmpManager = tableManager;
        if (tmpManager != null) {
            Collection<IIndexedRow> rows = index.getRows();
            // Total work equals the number of indexed rows, and monitor.worked(1) advances it by
            // one per row.
            monitor.beginTask("Indexing '" + getMetadataType() + "'", rows.size());
            for (IIndexedRow indexedRow : rows) {
                // Keys compare by table name and column name, so the same column reached through
                // two rows of one indexed row gives one key, and the last row's image is kept.
                SortedMap<ImageMetadata.ImageKey, String> rowImages = new TreeMap<>();
                for (Row row : indexedRow.getRows()) {
                    ITable table = row.getTable();
                    table.getColumns().stream()
                            .filter(col -> String.class.equals(col.getKind()))
                            .filter(col -> col.getFileColumnType() != IColumn.FileColumnType.NONE)
                            .forEach(col -> {
                                String filePath = (String) table.get(row, col);
                                // Empty cells contribute no image.
                                if (filePath == null) {
                                    return;
                                }
                                IColumn.FileColumnType type = col.getFileColumnType();
                                File file;
                                // Relative paths are resolved against the column's base directory,
                                // and a cell is skipped if the column has none. Every other file
                                // column type uses the stored string directly as the path.
                                if (type == IColumn.FileColumnType.RELATIVE_PATH) {
                                    java.util.Optional<File> baseDirOptional = col.getRelativeFileBaseDir();
                                    if (!baseDirOptional.isPresent()) {
                                        return;
                                    }
                                    file = new File(baseDirOptional.get(), filePath);
                                } else {
                                    file = new File(filePath);
                                }
                                // The file must exist, be a regular readable file and match the
                                // extension pattern. A directory named "img.png" fails the isFile
                                // check.
                                if (file.exists() && file.isFile() && file.canRead() &&
                                        FILE_NAME_PATTERN.matcher(file.getName()).matches()) {
                                    try {
                                        // The constructor throws if the column's table has no GUI
                                        // table, and then this image is dropped.
                                        ImageMetadata.ImageKey imageKey = new ImageMetadata.ImageKey(col, tmpManager);
                                        rowImages.put(imageKey, file.getAbsolutePath());
                                    } catch (ObjectNotFoundException e) {
                                        // Ignore encountered problems
                                    }
                                }
                            });
                }
                // Metadata is inserted even when no image was found, so every indexed row gets an
                // entry, possibly with an empty map. copyOfSorted keeps the key order of the
                // TreeMap.
                index.insert(indexedRow, getMetadataType(), new ImageMetadata(ImmutableSortedMap.copyOfSorted(rowImages)));
                monitor.worked(1);
            }
            monitor.done();
        }
        return Status.OK_STATUS;
    }

}
