/* Stand-in of the ZenlaDex host: the host's images, plain coloured squares in place of its icons. */
package eu.zenladex.gui;

import eu.zenladex.gui.utils.ImageProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public enum ImgZenlaDex implements ImageProvider {
	NEW_PROJECT(new RGB(40, 160, 40), 48), OPEN_PROJECT(new RGB(40, 80, 200), 48), BROWSE(new RGB(200, 160, 40), 16),
	ADD(new RGB(40, 160, 40), 16), REMOVE(new RGB(200, 40, 40), 16), TABLE(new RGB(90, 90, 160), 16);

	private final ImageDescriptor descriptor;
	private Image image;

	private ImgZenlaDex(RGB colour, int size) {
		ImageData data = new ImageData(size, size, 1, new PaletteData(new RGB[] { colour }));
		descriptor = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
	}

	@Override
	public String getURI() {
		return "platform:/plugin/eu.zenladex.gui/icons/" + name().toLowerCase() + ".png";
	}

	@Override
	public Image getImage() {
		if (image == null) {
			image = descriptor.createImage();
		}
		return image;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return descriptor;
	}
}
