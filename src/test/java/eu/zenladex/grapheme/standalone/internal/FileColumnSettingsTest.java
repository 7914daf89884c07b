/*
 * Tests the file settings dialog opened from a table's header menu. The dialog is offered only for
 * STRING columns, and it needs an existing base directory when the relative path type is chosen.
 * OK writes the type and the directory to the column and rebuilds the index; Cancel writes
 * nothing. editSettings opens a one-table project under a rule and checks both header menus. It
 * then arms the dialog action before clicking the menu item.
 */
package eu.zenladex.grapheme.standalone.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapheme.standalone.HostFixture;
import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.grapheme.standalone.internal.metadata.IndexKey;
import eu.zenladex.grapheme.standalone.internal.metadata.images.ImageMetadata;
import eu.zenladex.utils.tabdata.IColumn;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.google.common.collect.HashMultimap;

/** A column's file settings, from its header menu. */
class FileColumnSettingsTest extends HostFixture {

	/** Opens the header menu of the column and gives its items. */
	private MenuItem[] headerMenu(String columnName) {
		// The first tab's control holds the SWT table showing samples.
		Table table = find(host.getTableFolder().getItem(0).getControl(), Table.class).get(0);
		// The items returned depend on the column whose header was clicked: value and image give
		// different texts and states.
		click(Arrays.stream(table.getColumns()).filter(c -> c.getText().equals(columnName)).findFirst().get());
		return table.getMenu().getItems();
	}

	private void editSettings(Consumer<TitleAreaDialog> action) throws Exception {
		open(csv("samples", "sample:STRING,value:DOUBLE,image:STRING", "A,1.5,a.png"));
		// A rule with one key and no mappings gives the project an index that can be rebuilt; the
		// key column sample is matched by name.
		host.getBlock().setIndexingRule(new GraphemeIndexingRule(List.of(new IndexKey("sample", String.class)),
				HashMultimap.create(), Set.of()));
		MenuItem[] valueMenu = headerMenu("value");
		assertEquals(List.of("Edit value file settings", "Delete Column"),
				Arrays.stream(valueMenu).map(MenuItem::getText).collect(Collectors.toList()));
		// value is a DOUBLE column, so its edit item is disabled; image is a STRING column, so its
		// item is enabled.
		assertFalse(valueMenu[0].getEnabled());
		MenuItem edit = headerMenu("image")[0];
		assertEquals("Edit image file settings", edit.getText());
		assertTrue(edit.getEnabled());
		// The action is armed before the click because the dialog is modal: click returns only
		// after the dialog closes.
		whenOpen(TitleAreaDialog.class, action);
		click(edit);
	}

	private static void select(Combo combo, IColumn.FileColumnType type) {
		// Relies on the combo listing the types in enum order, which the first test asserts.
		// Combo.select fires no event, so Selection is sent by hand.
		combo.select(type.ordinal());
		combo.notifyListeners(SWT.Selection, null);
	}

	@Test
	void okStoresARelativeTypeOnlyWithAValidBaseDirectory() throws Exception {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { new ImageData(2, 2, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		// a.png must exist in dir, or the rebuilt index would have no image to find for row 1.
		loader.save(dir.resolve("a.png").toString(), SWT.IMAGE_PNG);
		editSettings(dialog -> {
			Shell shell = dialog.getShell();
			Combo combo = find(shell, Combo.class).get(0);
			assertEquals(Arrays.stream(IColumn.FileColumnType.values()).map(IColumn.FileColumnType::getUserFriendlyName)
					.collect(Collectors.toList()), List.of(combo.getItems()));
			Text baseDir = find(shell, Text.class).get(0);
			assertFalse(baseDir.isEnabled());
			select(combo, IColumn.FileColumnType.RELATIVE_PATH);
			assertTrue(baseDir.isEnabled());
			assertEquals("Please specify a valid base directory", dialog.getErrorMessage());
			assertFalse(button(shell, "OK").isEnabled());
			// A directory that does not exist keeps OK disabled as well.
			baseDir.setText(dir.resolve("missing").toString());
			assertFalse(button(shell, "OK").isEnabled());
			baseDir.setText(dir.toString());
			assertNull(dialog.getErrorMessage());
			click(button(shell, "OK"));
		});
		IColumn<?> image = column("samples", "image");
		assertEquals(IColumn.FileColumnType.RELATIVE_PATH, image.getFileColumnType());
		// The base directory is stored as a File wrapped in an Optional.
		assertEquals(Optional.of(dir.toFile()), image.getRelativeFileBaseDir());
		// the index is rebuilt, so the image view finds the file
		assertEquals(Optional.of(dir.resolve("a.png").toString()), host.getTableManager().getIndexer().getIndex()
				.getMetadata(row("samples", 1), ImageMetadata.TYPE, ImageMetadata.class).map(m -> m.getImages().values().iterator().next()));
	}

	@Test
	void cancelLeavesTheColumnAsItWas() throws Exception {
		editSettings(dialog -> {
			select(find(dialog.getShell(), Combo.class).get(0), IColumn.FileColumnType.ABSOLUTE_PATH);
			// ABSOLUTE_PATH needs no base directory, so OK is enabled at once, yet Cancel must
			// still leave the type at NONE.
			assertNull(dialog.getErrorMessage());
			assertTrue(button(dialog.getShell(), "OK").isEnabled());
			click(button(dialog.getShell(), "Cancel"));
		});
		assertEquals(IColumn.FileColumnType.NONE, column("samples", "image").getFileColumnType());
	}
}
