/*
 * Adapts the generic image metadata editor to ImageMetadata, whose images sit in a sorted map from
 * ImageKey to a file path string. The base class calls these hooks to turn keys into strings and
 * back, to choose the first image, to decide whether stepping is allowed, to step through the
 * sorted keys with wrap-around, and to resolve a key to its file path. The status-line and
 * metadata-change hooks do nothing.
 */
package eu.zenladex.grapheme.standalone.internal.metadata.images.view;

import com.google.common.collect.ImmutableSortedMap;

import eu.zenladex.grapheme.standalone.internal.metadata.images.ImageMetadata;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.images.AImageMetadataEditor;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Composite;

/**
 * Image metadata editor.
 */
public class ImageMetadataEditor extends AImageMetadataEditor<ImageMetadata, ImageMetadata.ImageKey> {

	public static final String ID = "eu.zenladex.grapheme.standalone.partdescriptor.image";

	@Inject
	public ImageMetadataEditor(final MPart editorPart, final IEclipseContext eclipseContext, final ITableManager tableManager) {
		super(ImageMetadata.TYPE, ImageMetadata.class, editorPart, eclipseContext, tableManager, false);
	}

	protected void fillStatusLine(final Composite statusLine) {
		// NOP
	}

	@Override
	protected String serializeImageKey(final ImageMetadata.ImageKey imageKey) {
		return ImageMetadata.ImageKey.serialize(imageKey);
	}

	protected Optional<ImageMetadata.ImageKey> restoreImageKey(final String serializedKey) {
		return ImageMetadata.ImageKey.fromSerializedString(serializedKey);
	}

	@Override
	protected void metadataChanged(final ImageMetadata activeMetadata) {
		// NOP
	}

	@Override
	protected Optional<ImageMetadata.ImageKey> getFirstImageKey(final ImageMetadata activeMetadata) {
		// Because the map is sorted, the first key in stream order is the lowest key; an empty map
		// gives an empty Optional.
		return activeMetadata.getImages().keySet().stream().findFirst();
	}

	@Override
	protected boolean isNextPrevEnabled(final ImageMetadata activeMetadata, final ImageMetadata.ImageKey activeImageKey) {
		if ((activeMetadata != null) && (activeImageKey != null)) {
			final ImmutableSortedMap<ImageMetadata.ImageKey, String> images = activeMetadata.getImages();
			// Stepping needs at least two images and a key that is present in the map; with a
			// single image, next and previous would both return that same key.
			return (images.size() > 1) && images.containsKey(activeImageKey);
		}
		return false;
	}

	@Override
	protected ImageMetadata.ImageKey getNextPrevImageKey(final ImageMetadata activeMetadata, final ImageMetadata.ImageKey activeImageKey, final boolean next) {
		// Expects a non-empty map, since firstKey and lastKey throw NoSuchElementException on an
		// empty one.
		final ImmutableSortedMap<ImageMetadata.ImageKey, String> images = activeMetadata.getImages();
		if (next) {
			// higherKey returns null past the highest key, so forward stepping wraps around; with
			// keys a, b and c, next from c gives a.
			return Optional.ofNullable(images.higherKey(activeImageKey)).orElseGet(images::firstKey);
		} else {
			// This mirrors the forward case: lowerKey returns null below the lowest key, so
			// previous from a gives c.
			return Optional.ofNullable(images.lowerKey(activeImageKey)).orElseGet(images::lastKey);
		}
	}

	@Override
	protected Optional<String> getImageFilePath(final ImageMetadata activeMetadata, final ImageMetadata.ImageKey activeImageKey) {
		return activeMetadata.getImage(activeImageKey);
	}

}
