/*
 * Holds one key of an indexing rule as an unchangeable pair of a name and a column type, and
 * neither may be null. The class overrides neither equals nor hashCode. Two keys with the same
 * name and type are therefore different map keys, so a mapping stored under a key must be looked
 * up with that same instance.
 */
package eu.zenladex.grapheme.standalone.internal.metadata;

import com.google.common.base.Preconditions;

/**
 * This class implements a key of a {@link GraphemeIndexingRule}: a name,
 * matched against column names, and the type of the columns it may be mapped
 * to.
 * <p>
 * 
 */
public class IndexKey {

    /**
     * Name of the key.
     */
    private final String name;

    /**
     * Type of the columns the key may be mapped to.
     */
    private final Class<?> columnType;

    /**
     * Basic constructor.
     * <p>
     * 
     * @param name
     *            See {@link #name}. This must be non-{@code null}.
     * @param columnType
     *            See {@link #columnType}. This must be non-{@code null}.
     */
    public IndexKey(String name, Class<?> columnType) {
        // Guava's checkNotNull throws NullPointerException on null and otherwise returns its
        // argument, so a key is never left half set.
        this.name = Preconditions.checkNotNull(name);
        this.columnType = Preconditions.checkNotNull(columnType);
    }

    /**
     * Method that returns the name of the key.
     * <p>
     * 
     * @return See description.
     */
    public String getName() {
        return name;
    }

    /**
     * Method that returns the type of the columns the key may be mapped to.
     * <p>
     * 
     * @return See description.
     */
    public Class<?> getColumnType() {
        return columnType;
    }
}
