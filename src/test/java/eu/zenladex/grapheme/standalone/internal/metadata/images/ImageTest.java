/*
 * Tests image metadata. The indexer collects, for each indexed row, the image files named in the
 * row's file columns. The image view shows them for the selected row and steps through them with
 * Previous and Next. Each image is written with its own width, so the image on screen is known by
 * its width alone: a.png 7, b.PNG 4, c.jpg 9.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapheme.standalone.HostFixture;
import eu.zenladex.grapheme.standalone.internal.AppModelId;
import eu.zenladex.grapheme.standalone.internal.metadata.images.view.ImageMetadataEditor;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/** The images of the selected row's indexed row. */
class ImageTest extends HostFixture {

	/**
	 * Writes a 24-bit image, 3 pixels high and of the given width, in the requested format into
	 * the test folder.
	 */
	private Path image(String name, int width, int format) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { new ImageData(width, 3, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		loader.save(dir.resolve(name).toString(), format);
		return dir.resolve(name);
	}

	/** samples: image relative to the test folder, photo absolute; rows 1 and 3 share key A. */
	private void openImageProject() throws Exception {
		image("a.png", 7, SWT.IMAGE_PNG);
		image("b.PNG", 4, SWT.IMAGE_PNG);
		Path c = image("c.jpg", 9, SWT.IMAGE_JPEG);
		Path d = Files.writeString(dir.resolve("d.txt"), "not an image");
		// Row 1 (A) names a.png and an absolute c.jpg; row 2 (B) names b.PNG and a text file; row
		// 3 (A) names a.png and no photo; row 4 (C) names a relative c.jpg and a missing file.
		open(csv("samples", "sample:STRING,image:STRING,photo:STRING", "A,a.png," + c, "B,b.PNG," + d, "A,a.png,",
				"C,c.jpg," + dir.resolve("missing.png")), csv("weights", "id:STRING", "A"));
		IColumn<?> image = column("samples", "image");
		// The file columns are set up before the rule, so the index built when the rule is set
		// already reads them.
		image.setFileColumnType(IColumn.FileColumnType.RELATIVE_PATH);
		image.setRelativeFileBaseDir(dir.toFile());
		column("samples", "photo").setFileColumnType(IColumn.FileColumnType.ABSOLUTE_PATH);
		host.getBlock().setIndexingRule(sampleRule());
	}

	private ImageMetadata images(Row row) {
		// get() fails the test if the index has no image metadata for the row.
		return host.getTableManager().getIndexer().getIndex().getMetadata(row, ImageMetadata.TYPE, ImageMetadata.class).get();
	}

	private int shownWidth(Composite view) {
		Label label = find(view, Label.class).get(0);
		// Gives 0 when no image is shown.
		return label.getImage() == null ? 0 : label.getImage().getBounds().width;
	}

	@Test
	void toolItemOpensTheViewWhichStepsThroughTheImages() throws Exception {
		openImageProject();
		// The metadata tool item opens the image view as the first part in the part folder.
		click(toolItem(AppModelId.HANDLEDTOOLITEM_EU_ZENLADEX_GRAPHEME_STANDALONE_TOOLBARCONTRIBUTION_MAIN_METADATA_CREATE));
		MPart part = (MPart) host.getPartFolder().getItem(0).getData();
		assertEquals(ImageMetadataEditor.ID, part.getElementId());
		Composite view = (Composite) host.getPartFolder().getItem(0).getControl();
		Table table = find(host.getTableFolder().getItem(0).getControl(), Table.class).get(0);
		// Selecting row 1 (key A) shows a.png, which is 7 wide.
		table.setSelection(0);
		table.notifyListeners(SWT.Selection, new Event());
		assertEquals(7, shownWidth(view));
		// A's images are a.png and c.jpg. Next shows c.jpg (9) and stores its key in the part's
		// state; the following Next wraps back to a.png, and Previous wraps back to c.jpg.
		click(button(host.getMainShell(), "Next >"));
		assertEquals(9, shownWidth(view));
		assertEquals("columnImage:samples,photo", part.getPersistedState().get("imageKey"));
		click(button(host.getMainShell(), "Next >"));
		assertEquals(7, shownWidth(view));
		click(button(host.getMainShell(), "< Previous"));
		assertEquals(9, shownWidth(view));

		table.setSelection(1);
		table.notifyListeners(SWT.Selection, new Event());
		// Row 2 (B) has only b.PNG, so Next is disabled.
		assertEquals(4, shownWidth(view));
		assertFalse(button(host.getMainShell(), "Next >").isEnabled());
	}

	@Test
	void onlyExistingImageFilesThatCanBeResolvedAreIndexed() throws Exception {
		openImageProject();
		// the extension is matched whatever its case; a text file and a missing one are left out
		assertEquals(List.of(dir.resolve("b.PNG").toString()), List.copyOf(images(row("samples", 2)).getImages().values()));
		// In row 4, the relative c.jpg resolves under the base directory, while the absolute
		// missing.png does not exist and is dropped.
		assertEquals(List.of(dir.resolve("c.jpg").toString()), List.copyOf(images(row("samples", 4)).getImages().values()));
		// a relative path without a base directory is skipped
		column("samples", "image").setRelativeFileBaseDir(null);
		// resetIndex rebuilds the metadata, so the cleared base directory takes effect.
		host.getTableManager().getIndexer().resetIndex();
		assertTrue(images(row("samples", 2)).getImages().isEmpty());
		// A's indexed row keeps only the absolute c.jpg of row 1, because the relative a.png no
		// longer resolves.
		assertEquals(1, images(row("samples", 1)).getImages().size());
	}

	@Test
	void imageKeyRestoresFromItsSerializedForm() throws Exception {
		openImageProject();
		ImageMetadata.ImageKey key = new ImageMetadata.ImageKey(column("samples", "photo"), host.getTableManager());
		// The serialized form is "columnImage:" followed by the table name, a comma and the column
		// name, as the stored part state shows.
		String serialized = ImageMetadata.ImageKey.serialize(key);
		assertEquals(Optional.of(key), ImageMetadata.ImageKey.fromSerializedString(serialized));
		// A string naming an unknown table or an unknown column, or one that lacks the prefix,
		// gives an empty Optional.
		assertFalse(ImageMetadata.ImageKey.fromSerializedString("columnImage:other,photo").isPresent());
		assertFalse(ImageMetadata.ImageKey.fromSerializedString("columnImage:samples,nothing").isPresent());
		assertFalse(ImageMetadata.ImageKey.fromSerializedString("samples,photo").isPresent());
	}
}
