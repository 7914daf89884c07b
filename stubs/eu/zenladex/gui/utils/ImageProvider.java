/* Stand-in of the ZenlaDex host: an image with its descriptor and URI. */
package eu.zenladex.gui.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface ImageProvider {
	String getURI();

	Image getImage();

	ImageDescriptor getImageDescriptor();
}
