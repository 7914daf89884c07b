/*
 * Tests the summary metadata and its view. For the indexed row of the selected row, a tree lists
 * each indexable table with its key values and other cells. A filter field narrows the tree, and a
 * label marks rows of unindexed tables. Under sampleRule(notes), samples and weights are indexed
 * and notes is not.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.summary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapheme.standalone.HostFixture;
import eu.zenladex.grapheme.standalone.internal.metadata.summary.view.SummaryMetadataView;
import eu.zenladex.gui.tables.metadata.MetadataIndex;
import eu.zenladex.utils.tabdata.Row;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The summary of the selected row's indexed row. */
class SummaryTest extends HostFixture {

	private Optional<SummaryMetadata> summary(Row row) {
		MetadataIndex index = host.getTableManager().getIndexer().getIndex();
		return index.getMetadata(row, SummaryMetadata.TYPE, SummaryMetadata.class);
	}

	/** Selects the row in its table's tab, as a click does. */
	private void selectRow(int tab, int row) {
		host.getTableFolder().setSelection(tab);
		Table table = find(host.getTableFolder().getItem(tab).getControl(), Table.class).get(0);
		table.setSelection(row);
		// setSelection fires no event, so Selection is sent by hand.
		table.notifyListeners(SWT.Selection, new Event());
	}

	private static List<String> texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).collect(Collectors.toList());
	}

	@Test
	void highlightOpensTheViewOfTheSelectedRow() throws Exception {
		openSampleProject();
		host.getBlock().setIndexingRule(sampleRule(table("notes")));
		ToolItem highlight = Arrays.stream(find(host.getMainShell(), ToolBar.class).get(0).getItems())
				.filter(item -> "Highlight".equals(item.getText())).findFirst().get();
		// Highlight is set on before the notify, because a bare Selection event does not toggle
		// it.
		highlight.setSelection(true);
		click(highlight);
		MPart part = (MPart) host.getPartFolder().getItem(0).getData();
		assertEquals(SummaryMetadataView.ID, part.getElementId());
		Composite view = (Composite) host.getPartFolder().getItem(0).getControl();

		selectRow(0, 0);
		Tree tree = find(view, Tree.class).get(0);
		assertEquals(List.of("samples ()", "weights ()"), texts(tree.getItems()));
		// Rows 1 and 3 of samples both hold A, but their values 1.5 and 3.0 differ, so value shows
		// (multiple values).
		assertEquals(List.of("sample: sample: A", "value: (multiple values)"), texts(tree.getItems()[0].getItems()));
		assertEquals(List.of("id: sample: A", "weight: 10"), texts(tree.getItems()[1].getItems()));

		Text filter = find(view, Text.class).get(0);
		filter.setText("weight");
		// The filter takes effect through the event loop. Events are therefore pumped until the
		// tree has one item or 5 seconds pass, sleeping 10 ms whenever no event is waiting.
		long end = System.currentTimeMillis() + 5000;
		while (tree.getItemCount() != 1 && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		assertEquals(List.of("weights ()"), texts(tree.getItems()));

		// Tab 2 is notes, which is unindexed under this rule.
		selectRow(2, 0);
		Label unindexed = find(view, Label.class).stream().filter(l -> l.getText().startsWith("Indexing not defined")).findFirst().get();
		assertTrue(unindexed.isVisible());
	}

	@Test
	void keyValuesComeFromTheFirstRowOfEachIndexableTable() throws Exception {
		openSampleProject();
		// With no rule there is no summary metadata at all.
		assertFalse(summary(row("samples", 1)).isPresent());
		host.getBlock().setIndexingRule(sampleRule(table("notes")));
		SummaryMetadata samplesA = summary(row("samples", 3)).get();
		assertTrue(samplesA.isIndexed());
		// rows 1 and 3 of samples share the indexed row, yet give one key value
		assertEquals(List.of("A"), samplesA.getTableValues().get(guiTable("samples")).stream()
				.map(SummaryMetadata.KeyValue::getValue).collect(Collectors.toList()));
		// Only samples and weights have entries, because notes is unindexed.
		assertEquals(2, samplesA.getTableValues().keySet().size());
		assertFalse(summary(row("notes", 1)).get().isIndexed());
		assertTrue(summary(row("notes", 1)).get().getTableValues().isEmpty());
	}
}
