/* Stand-in of the ZenlaDex host: a column computed from others. */
package eu.zenladex.utils.tabdata;

public interface IDerivedColumn<T> extends IColumn<T> {
}
