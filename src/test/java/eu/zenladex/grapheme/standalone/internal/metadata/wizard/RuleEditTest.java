/*
 * Tests the indexing rule wizard and its RuleEditModel. On the keys page, keys are added, named,
 * typed and removed. On the mappings page, each table's columns are mapped to keys or the table is
 * left unindexed, and Finish installs the rule and rebuilds the index. The UI tests arm whenOpen
 * before clicking the edit rule tool item, since the wizard is modal. The model tests call
 * RuleEditModel directly and check which mappings it stores, drops or keeps.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapheme.standalone.HostFixture;
import eu.zenladex.grapheme.standalone.internal.AppModelId;
import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.gui.tables.metadata.MetadataIndex;
import eu.zenladex.host.ZenlaDexHost;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The indexing rule edited in the wizard, and the rules of its model. */
class RuleEditTest extends HostFixture {

	/**
	 * Selects every top item with that text and sends Selection with event.item set, as a real
	 * click does, for listeners that read the item.
	 */
	private static void select(Tree tree, String text) {
		for (TreeItem item : tree.getItems()) {
			if (item.getText().equals(text)) {
				tree.setSelection(item);
				Event event = new Event();
				event.item = item;
				tree.notifyListeners(SWT.Selection, event);
			}
		}
	}

	private static void selectRow(Shell shell, int index) {
		Table table = find(shell, Table.class).get(0);
		table.setSelection(index);
		table.notifyListeners(SWT.Selection, new Event());
	}

	/** A left click on the cell of a selected row, which starts its editor. */
	private static void clickCell(Table table, int row, int column) {
		table.setSelection(row);
		// Pending events are handled first so the selection is applied and getBounds gives the
		// cell's current position.
		while (table.getDisplay().readAndDispatch()) {
		}
		Rectangle bounds = table.getItem(row).getBounds(column);
		Event event = new Event();
		// Left button, one pixel inside the cell's top-left corner.
		event.button = 1;
		event.x = bounds.x + 1;
		event.y = bounds.y + 1;
		table.notifyListeners(SWT.MouseDown, event);
	}

	@Test
	void wizardFromToolItemToRebuiltIndex() throws Exception {
		openSampleProject();
		whenOpen(WizardDialog.class, dialog -> {
			Shell shell = dialog.getShell();
			EditKeysPage keysPage = (EditKeysPage) dialog.getCurrentPage();
			RuleEditModel model = keysPage.getModel();
			click(button(shell, "Add a new Index Key"));
			click(button(shell, "Add a new Index Key"));
			// New keys are named key and key2 by default, and the default type is Double.
			assertEquals(List.of("key", "key2"), model.getKeys().stream().map(RuleEditModel.KeyModel::getName).collect(Collectors.toList()));
			assertEquals(Double.class, model.getKeys().get(0).getType());
			// Renaming the second key to key makes a duplicate. The next add makes the page check
			// its keys again and show the error, and Finish stays disabled.
			model.getKeys().get(1).setName("key");
			click(button(shell, "Add a new Index Key"));
			assertEquals("Some Index Keys have the same name", keysPage.getErrorMessage());
			assertFalse(button(shell, "Finish").isEnabled());
			// Removing row 1 takes away the duplicate and clears the error; the second removal
			// leaves one key, which becomes sample of type String.
			selectRow(shell, 1);
			click(button(shell, "Remove the selected Index Key"));
			assertNull(keysPage.getErrorMessage());
			assertTrue(keysPage.isPageComplete());
			selectRow(shell, 1);
			click(button(shell, "Remove the selected Index Key"));
			model.getKeys().get(0).setName("sample");
			model.getKeys().get(0).setType(String.class);

			click(button(shell, "Next >"));
			EditMappingsPage mappingsPage = (EditMappingsPage) dialog.getCurrentPage();
			// While a table lacks a valid mapping, the mappings page shows a warning, not an
			// error.
			assertEquals("Index Key mappings are not properly configured for all tables", mappingsPage.getMessage());
			assertEquals(IMessageProvider.WARNING, mappingsPage.getMessageType());
			Tree tree = find(shell, Tree.class).get(0);
			select(tree, "weights");
			// weights has no sample column, so id is mapped through the model rather than by name.
			model.mapTableColumn(column("weights", "id"), model.getKeys().get(0));
			select(tree, "notes");
			Button indexTable = button(shell, "Index Table");
			assertTrue(indexTable.getSelection());
			// The check box is cleared by hand before the click, which leaves notes unindexed and
			// removes the warning.
			indexTable.setSelection(false);
			click(indexTable);
			assertNull(mappingsPage.getMessage());
			click(button(shell, "Finish"));
		});
		// Opens the wizard; this click returns only after the armed action has pressed Finish.
		click(toolItem(AppModelId.HANDLEDTOOLITEM_EU_ZENLADEX_GRAPHEME_STANDALONE_HANDLEDTOOLITEM_EDITRULE));

		GraphemeIndexingRule rule = host.getBlock().getIndexingRule().get();
		// The wizard's rule marks the project dirty and is the one the rebuilt index uses, so rows
		// 1 of samples and weights, both A, share an indexed row.
		assertTrue(host.getBlock().isDirty());
		assertEquals(Set.of(table("notes")), rule.getUnindexedTables());
		MetadataIndex index = host.getTableManager().getIndexer().getIndex();
		assertSame(rule, index.getIndexingRule());
		assertSame(index.getIndexedRow(row("samples", 1)), index.getIndexedRow(row("weights", 1)));
	}

	@Test
	void eachColumnKeepsOneCellEditor() throws Exception {
		openSampleProject();
		whenOpen(WizardDialog.class, dialog -> {
			Shell shell = dialog.getShell();
			click(button(shell, "Add a new Index Key"));
			Table keys = find(shell, Table.class).get(0);
			for (int i = 0; i < 2; i++) {
				clickCell(keys, 0, 0);
				clickCell(keys, 0, 1);
			}
			// Each cell was clicked twice, yet the keys table has only two editor controls, one
			// for each column.
			assertEquals(2, keys.getChildren().length);
			clickCell(keys, 0, 0);
			Text name = (Text) keys.getChildren()[0];
			name.setText("sample");
			// DefaultSelection commits the typed name to the model.
			name.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals("sample", ((EditKeysPage) dialog.getCurrentPage()).getModel().getKeys().get(0).getName());
			click(button(shell, "Next >"));
			select(find(shell, Tree.class).get(0), "samples");
			Table mappings = find(shell, Table.class).get(1);
			clickCell(mappings, 0, 1);
			clickCell(mappings, 0, 1);
			// Two clicks on the mapping cell leave one editor.
			assertEquals(1, mappings.getChildren().length);
			click(button(shell, "Cancel"));
		});
		click(toolItem(AppModelId.HANDLEDTOOLITEM_EU_ZENLADEX_GRAPHEME_STANDALONE_HANDLEDTOOLITEM_EDITRULE));
	}

	@Test
	void editRuleIsDisabledWithoutAProject() throws Exception {
		host = new ZenlaDexHost(display(), List.of());
		ParameterizedCommand editRule = host.getAppContext().get(ECommandService.class)
				.createCommand(AppModelId.COMMAND_EU_ZENLADEX_GRAPHEME_STANDALONE_COMMAND_EDITRULE, null);
		// With no project open, the handler reports that it cannot run.
		assertFalse(host.getAppContext().get(EHandlerService.class).canExecute(editRule));
	}

	@Test
	void modelStoresNameAndTypeMatchesOnReadOnly() throws Exception {
		openSampleProject();
		// A model over the project's tables that starts with no rule.
		RuleEditModel model = new RuleEditModel(host.getTableManager(), Optional.empty());
		RuleEditModel.KeyModel key = model.addKey();
		key.setName("sample");
		key.setType(String.class);
		ITable samples = table("samples");
		assertTrue(model.hasValidMappings(samples));
		assertFalse(model.getStoredTableColumn(samples, key).isPresent());
		// getTableColumn falls back to matching by name and stores what it finds, so the stored
		// lookup is empty before the call and present after it.
		assertEquals(Optional.of(column("samples", "sample")), model.getTableColumn(samples, key));
		assertTrue(model.getStoredTableColumn(samples, key).isPresent());
		// a second column of the same table replaces the first
		IColumn<?> other = ((eu.zenladex.utils.tabdata.Table) samples).addColumn("other", eu.zenladex.utils.tabdata.ColumnType.STRING);
		// A table keeps one column per key: mapping other replaces sample, and the rule gets one
		// mapping.
		model.mapTableColumn(other, key);
		assertEquals(List.of(other), List.copyOf(model.createRule().getKeyMappings().values()));
		// the same type keeps the mappings, another drops them
		key.setType(String.class);
		assertTrue(model.getStoredTableColumn(samples, key).isPresent());
		// Setting the same type keeps the stored mapping; setting Integer drops it, since the
		// String column no longer matches the key.
		key.setType(Integer.class);
		assertFalse(model.getStoredTableColumn(samples, key).isPresent());
	}

	@Test
	void unindexedTablesStayOutOfTheRuleButKeepTheirMappings() throws Exception {
		openSampleProject();
		RuleEditModel model = new RuleEditModel(host.getTableManager(), Optional.of(sampleRule()));
		RuleEditModel.KeyModel key = model.getKeys().get(0);
		ITable weights = table("weights");
		// With weights unindexed, the rule lists it among the unindexed tables and leaves out its
		// id mapping. The model keeps that mapping and gives it back once the table is indexed
		// again.
		model.setIndexed(weights, false);
		// notes has neither a sample column nor a mapping, so its mappings are not valid.
		assertFalse(model.hasValidMappings(table("notes")));
		GraphemeIndexingRule rule = model.createRule();
		assertEquals(Set.of(weights), rule.getUnindexedTables());
		assertTrue(rule.getKeyMappings().isEmpty());
		assertFalse(rule.canIndex(weights));
		model.setIndexed(weights, true);
		assertEquals(Optional.of(column("weights", "id")), model.getStoredTableColumn(weights, key));
	}
}
