/* Stand-in of the ZenlaDex host: builds the index of the project's rows under a rule, with the metadata of each indexed row. */
package eu.zenladex.gui.tables.metadata;

import java.util.Optional;

public interface IMetadataIndexer {
	void setIndexingRule(Optional<IIndexingRule> rule);

	void refresh();

	void resetIndex();

	void stop();

	MetadataIndex getIndex();

	/** The listener runs each time a new index is in place. */
	void addIndexListener(Runnable listener);

	void removeIndexListener(Runnable listener);
}
