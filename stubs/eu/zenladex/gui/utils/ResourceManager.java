/* Stand-in of the ZenlaDex host: creates fonts once per descriptor and disposes them together. */
package eu.zenladex.gui.utils;

import eu.zenladex.utils.IDisposable;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class ResourceManager implements IDisposable {
	private final Display display;
	private final Map<FontDescriptor, Font> fonts = new HashMap<>();

	public ResourceManager(Display display) {
		this.display = display;
	}

	public Font getFont(FontDescriptor descriptor) {
		return fonts.computeIfAbsent(descriptor, d -> {
			FontData data = display.getSystemFont().getFontData()[0];
			return new Font(display, d.name == null ? data.getName() : d.name, d.height < 0 ? data.getHeight() : d.height,
					(d.bold ? SWT.BOLD : SWT.NORMAL) | (d.italic ? SWT.ITALIC : SWT.NORMAL));
		});
	}

	@Override
	public void dispose() {
		fonts.values().forEach(Font::dispose);
		fonts.clear();
	}
}
