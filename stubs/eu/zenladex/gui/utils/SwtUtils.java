/* Stand-in of the ZenlaDex host: SWT helpers. */
package eu.zenladex.gui.utils;

import eu.zenladex.utils.DisposableChain;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISharedImages;

public final class SwtUtils {
	private SwtUtils() {
	}

	public static Display getDisplay() {
		return Display.getDefault();
	}

	/** The active shell, else the first open one. */
	public static Shell getShell() {
		Shell active = getDisplay().getActiveShell();
		return active != null ? active : getDisplay().getShells()[0];
	}

	/** A chain disposed with the widget. */
	public static IDisposableChain createDisposableChain(Widget widget) {
		DisposableChain chain = new DisposableChain();
		widget.addDisposeListener(e -> chain.dispose());
		return chain;
	}

	public static GridLayout createGridLayoutWithoutMargins(int columns) {
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}

	public static IDisposable makeDisposable(DataBindingContext dbc) {
		return dbc::dispose;
	}

	public static void registerForDisposal(Widget widget, IDisposable disposable) {
		widget.addDisposeListener(e -> disposable.dispose());
	}

	/** Shared images, taken from JFace's field decorations; other names give null. */
	public static ISharedImages getSharedImages() {
		// The Eclipse workbench's shared images return an image for each symbolic name that
		// ISharedImages defines, so any of those names other than the field warning gives an image
		// there but null here.
		return new ISharedImages() {
			@Override
			public Image getImage(String symbolicName) {
				return ISharedImages.IMG_DEC_FIELD_WARNING.equals(symbolicName) ? FieldDecorationRegistry.getDefault()
						.getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage() : null;
			}

			@Override
			public ImageDescriptor getImageDescriptor(String symbolicName) {
				Image image = getImage(symbolicName);
				return image == null ? null : ImageDescriptor.createFromImage(image);
			}
		};
	}
}
