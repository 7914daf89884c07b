/* Stand-in of the ZenlaDex host: the selection service; the selection is the table row selected in the main window. */
package eu.zenladex.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.e4.ui.workbench.modeling.ISelectionListener;

public class SelectionService implements ESelectionService {
	private final List<ISelectionListener> listeners = new CopyOnWriteArrayList<>();
	private Object selection;

	@Override
	public void setSelection(Object newSelection) {
		selection = newSelection;
		// Listeners get null as the part, where the E4 workbench passes the part that set the
		// selection.
		listeners.forEach(l -> l.selectionChanged(null, newSelection));
	}

	@Override
	public void setPostSelection(Object newSelection) {
		setSelection(newSelection);
	}

	@Override
	public Object getSelection() {
		return selection;
	}

	@Override
	public Object getSelection(String partId) {
		// Part-id calls throw here, while the E4 workbench keeps a selection for each part.
		throw new UnsupportedOperationException("The host has no per-part selection");
	}

	@Override
	public void addSelectionListener(ISelectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionListener(ISelectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void addSelectionListener(String partId, ISelectionListener listener) {
		throw new UnsupportedOperationException("The host has no per-part selection");
	}

	@Override
	public void removeSelectionListener(String partId, ISelectionListener listener) {
		throw new UnsupportedOperationException("The host has no per-part selection");
	}

	@Override
	public void addPostSelectionListener(ISelectionListener listener) {
		addSelectionListener(listener);
	}

	@Override
	public void removePostSelectionListener(ISelectionListener listener) {
		removeSelectionListener(listener);
	}

	@Override
	public void addPostSelectionListener(String partId, ISelectionListener listener) {
		throw new UnsupportedOperationException("The host has no per-part selection");
	}

	@Override
	public void removePostSelectionListener(String partId, ISelectionListener listener) {
		throw new UnsupportedOperationException("The host has no per-part selection");
	}
}
