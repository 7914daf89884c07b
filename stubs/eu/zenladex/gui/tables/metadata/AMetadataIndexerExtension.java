/* Stand-in of the ZenlaDex host: an indexer extension, which adds metadata of one type to the indexed rows. */
package eu.zenladex.gui.tables.metadata;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class AMetadataIndexerExtension {
	protected MetadataIndex index;

	private String metadataType;

	void setIndex(String metadataType, MetadataIndex index) {
		this.metadataType = metadataType;
		this.index = index;
	}

	public String getMetadataType() {
		return metadataType;
	}

	public boolean canIndex(IIndexingRule rule) {
		return true;
	}

	public abstract IStatus run(IProgressMonitor monitor);
}
