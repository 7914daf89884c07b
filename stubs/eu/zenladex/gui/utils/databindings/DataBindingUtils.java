/* Stand-in of the ZenlaDex host: data binding helpers. */
package eu.zenladex.gui.utils.databindings;

import eu.zenladex.utils.IDisposableChain;

import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.viewers.StructuredViewer;

public final class DataBindingUtils {
	private DataBindingUtils() {
	}

	/** True while the viewer has a selection; disposed with the chain. */
	public static IObservableValue<Boolean> observeSelectionNotEmpty(IDisposableChain chain, StructuredViewer viewer) {
		IObservableValue<Object> selection = ViewerProperties.singleSelection().observe(viewer);
		IObservableValue<Boolean> notEmpty = ComputedValue.create(() -> selection.getValue() != null);
		chain.addElementToDispose(() -> {
			notEmpty.dispose();
			selection.dispose();
		});
		return notEmpty;
	}
}
