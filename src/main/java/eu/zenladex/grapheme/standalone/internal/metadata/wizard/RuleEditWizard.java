/*
 * Wizard that edits a block's indexing rule over two pages, keys first and then mappings, both
 * working on one RuleEditModel seeded from the block's current rule.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.wizard;

import static com.google.common.base.Preconditions.checkNotNull;

import eu.zenladex.grapheme.standalone.internal.GraphemeBlock;
import eu.zenladex.gui.commons.CommonWizard;
import eu.zenladex.gui.tables.ITableManager;

public class RuleEditWizard extends CommonWizard<RuleEditModel> {

	private final GraphemeBlock block;

	public RuleEditWizard(GraphemeBlock block, ITableManager tableManager) {
		// checkNotNull returns its argument, so both inputs are checked inline before the model is
		// built for the super call.
		super(new RuleEditModel(checkNotNull(tableManager), checkNotNull(block).getIndexingRule()));
		this.block = block;
		setWindowTitle("Edit Indexing Rule");
	}

	@Override
	public void addPages() {
		addPage(new EditKeysPage());
		addPage(new EditMappingsPage());
	}

	@Override
	public boolean performFinish() {
		// Finishing always succeeds and replaces the block's rule with one freshly built from the
		// model.
		block.setIndexingRule(getModel().createRule());
		return true;
	}

}
