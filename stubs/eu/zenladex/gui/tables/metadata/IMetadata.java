/* Stand-in of the ZenlaDex host: metadata of an indexed row. */
package eu.zenladex.gui.tables.metadata;

public interface IMetadata {
}
