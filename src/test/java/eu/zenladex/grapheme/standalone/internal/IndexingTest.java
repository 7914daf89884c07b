/*
 * Tests how an indexing rule groups rows of several tables into shared indexed rows, and how the
 * index follows edited cells, added or removed columns and added or removed tables. Most tests use
 * sampleRule: its single String key "sample" is mapped to weights.id explicitly and is found by
 * name in samples. A row that has no key column gets an identity key made of its table name and
 * row number.
 */
package eu.zenladex.grapheme.standalone.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapheme.standalone.HostFixture;
import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.grapheme.standalone.internal.metadata.IndexKey;
import eu.zenladex.gui.tables.metadata.MetadataIndex;
import eu.zenladex.utils.tabdata.ColumnType;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.Table;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.google.common.collect.HashMultimap;

/** Rows indexed by key, and the index following the tables. */
class IndexingTest extends HostFixture {

	/**
	 * Fetched again on each call, because a change may replace the index object.
	 */
	private MetadataIndex index() {
		return host.getTableManager().getIndexer().getIndex();
	}

	@Test
	void rowsWithEqualKeyValuesShareOneIndexedRow() throws Exception {
		openSampleProject();
		host.getBlock().setIndexingRule(sampleRule());
		Row a1 = row("samples", 1);
		// Rows 1 and 3 of samples and row 1 of weights all hold A, so they get the very same
		// object; row 2 of samples holds B.
		assertSame(index().getIndexedRow(a1), index().getIndexedRow(row("samples", 3)));
		assertSame(index().getIndexedRow(a1), index().getIndexedRow(row("weights", 1)));
		assertNotEquals(index().getIndexedRow(a1), index().getIndexedRow(row("samples", 2)));
		// A key built from cell values is 8 characters long, unlike the identity keys.
		assertEquals(8, index().getIndexingRule().getKey(a1).get().length());
		// notes has no "sample" column: its rows keep their identity key
		assertEquals(Optional.of("IDENTITY_notes_1"), index().getIndexingRule().getKey(row("notes", 1)));
	}

	@Test
	void withoutSavedRuleEachRowIsItsOwnIndexedRow() throws Exception {
		openSampleProject();
		assertFalse(host.getBlock().getIndexingRule().isPresent());
		assertEquals(Optional.of("IDENTITY_samples_3"), index().getIndexingRule().getKey(row("samples", 3)));
		assertNotEquals(index().getIndexedRow(row("samples", 1)), index().getIndexedRow(row("samples", 3)));
	}

	@Test
	void ruleBranches() throws Exception {
		openSampleProject();
		GraphemeIndexingRule rule = sampleRule(table("samples"));
		// an unindexed table has no key column and falls back to identity keys
		assertFalse(rule.canIndex(table("samples")));
		assertEquals(Optional.of("IDENTITY_samples_1"), rule.getKey(row("samples", 1)));
		// a table missing the key column cannot be indexed
		assertFalse(rule.canIndex(table("notes")));
		// an empty key cell still gives a key, distinct from a value
		table("weights").set(row("weights", 2), column("weights", "id"), null);
		String nullKey = rule.getKey(row("weights", 2)).get();
		assertEquals(8, nullKey.length());
		assertNotEquals(nullKey, rule.getKey(row("weights", 1)).get());
		// an explicit mapping wins over name matching; a column of another type is never matched
		Table weights = table("weights");
		weights.addColumn("sample", ColumnType.INTEGER);
		assertEquals(column("weights", "id"), rule.getTableColumn(weights, rule.getIndexKeys().get(0)).get());
		// A new rule with no mappings: the only column named sample in weights is INTEGER, so no
		// column is found for the String key.
		IndexKey key = new IndexKey("sample", String.class);
		assertFalse(new GraphemeIndexingRule(List.of(key), HashMultimap.create(), java.util.Set.of())
				.getTableColumn(weights, key).isPresent());
		// a deleted table leaves the unindexed set and its mappings
		rule.tableDeleted(table("samples"));
		assertTrue(rule.getUnindexedTables().isEmpty());
		rule.tableDeleted(weights);
		assertTrue(rule.getKeyMappings().isEmpty());
	}

	@Test
	void editingAKeyCellMovesTheRow() throws Exception {
		openSampleProject();
		host.getBlock().setIndexingRule(sampleRule());
		// Row 2 of weights changes from C to B, so it joins row 2 of samples in one indexed row.
		table("weights").set(row("weights", 2), column("weights", "id"), "B");
		assertSame(index().getIndexedRow(row("samples", 2)), index().getIndexedRow(row("weights", 2)));
		// a cell of another column keeps the index
		MetadataIndex before = index();
		// weight is not a key column, so the index object stays the same; assertSame checks that
		// it is the same object.
		table("weights").set(row("weights", 2), column("weights", "weight"), 31);
		assertSame(before, index());
	}

	@Test
	void keyColumnsAndTablesComingAndGoing() throws Exception {
		openSampleProject();
		host.getBlock().setIndexingRule(sampleRule());
		Table notes = table("notes");
		// a key column added makes the table indexable
		notes.set(row("notes", 1), notes.addColumn("sample", ColumnType.STRING), "A");
		assertSame(index().getIndexedRow(row("samples", 1)), index().getIndexedRow(row("notes", 1)));
		// the explicitly mapped column deleted: the rule forgets it and weights falls back to identity keys
		table("weights").removeColumn(column("weights", "id"));
		GraphemeIndexingRule rule = host.getBlock().getIndexingRule().get();
		assertTrue(rule.getKeyMappings().isEmpty());
		assertEquals(Optional.of("IDENTITY_weights_1"), rule.getKey(row("weights", 1)));
		// Under its identity key, row 1 of weights is alone in its indexed row.
		assertEquals(1, index().getIndexedRow(row("weights", 1)).getRows().size());
		// a table removed leaves the index, one added joins it
		host.getTableManager().removeTable(guiTable("notes"));
		assertEquals(null, index().getIndexedRow(row("samples", 1)).getRows().stream()
				.filter(r -> r.getTable() == notes).findAny().orElse(null));
		host.getTableManager().addTable(Table.readCsv(csv("more", "sample:STRING", "A")));
		// more.csv adds one A row. A's indexed row then holds rows 1 and 3 of samples and row 1 of
		// more, three rows: notes was removed and row 1 of weights is on its identity key.
		assertEquals(3, index().getIndexedRow(row("samples", 1)).getRows().size());
	}
}
