/* Stand-in of the ZenlaDex host: a part showing the images of the selected row's indexed row, one at a time, with previous and next. */
package eu.zenladex.gui.tables.metadata.images;

import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.metadata.IMetadata;
import eu.zenladex.utils.tabdata.Row;

import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.e4.ui.workbench.modeling.ISelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AImageMetadataEditor<M extends IMetadata, K> {
	/** The part's persisted state keeps the shown image's key under this name. */
	public static final String IMAGE_KEY_STATE = "imageKey";

	private final String metadataType;
	private final Class<M> metadataClass;
	private final MPart part;
	private final ITableManager tableManager;
	private final ESelectionService selectionService;
	private final ISelectionListener selectionListener = (p, selection) -> update();
	private final Runnable indexListener = this::update;
	private M activeMetadata;
	private K activeImageKey;
	private Composite parent;
	private Label imageLabel;
	private Button previous;
	private Button next;
	private Image image;

	protected AImageMetadataEditor(String metadataType, Class<M> metadataClass, MPart part, IEclipseContext eclipseContext,
			ITableManager tableManager, boolean lockable) {
		this.metadataType = metadataType;
		this.metadataClass = metadataClass;
		this.part = part;
		this.tableManager = tableManager;
		this.selectionService = eclipseContext.get(ESelectionService.class);
		Optional.ofNullable(part.getPersistedState().get(IMAGE_KEY_STATE)).flatMap(this::restoreImageKey)
				.ifPresent(key -> activeImageKey = key);
	}

	@PostConstruct
	public void createPartControl(Composite parent) {
		this.parent = parent;
		parent.setLayout(new GridLayout(2, true));
		previous = new Button(parent, SWT.PUSH);
		previous.setText("< Previous");
		previous.addListener(SWT.Selection, e -> step(false));
		next = new Button(parent, SWT.PUSH);
		next.setText("Next >");
		next.addListener(SWT.Selection, e -> step(true));
		imageLabel = new Label(parent, SWT.CENTER);
		imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Composite statusLine = new Composite(parent, SWT.NONE);
		statusLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fillStatusLine(statusLine);
		selectionService.addSelectionListener(selectionListener);
		tableManager.getIndexer().addIndexListener(indexListener);
		update();
	}

	@PreDestroy
	public void dispose() {
		selectionService.removeSelectionListener(selectionListener);
		tableManager.getIndexer().removeIndexListener(indexListener);
		if (image != null) {
			image.dispose();
		}
	}

	private void update() {
		Object selection = selectionService.getSelection();
		if (selection instanceof Row) {
			activeMetadata = tableManager.getIndexer().getIndex().getMetadata((Row) selection, metadataType, metadataClass)
					.orElse(null);
			if (activeMetadata != null) {
				metadataChanged(activeMetadata);
				if (activeImageKey == null || !getImageFilePath(activeMetadata, activeImageKey).isPresent()) {
					setImageKey(getFirstImageKey(activeMetadata).orElse(null));
				}
			}
		}
		show();
	}

	private void step(boolean forward) {
		setImageKey(getNextPrevImageKey(activeMetadata, activeImageKey, forward));
		show();
	}

	private void setImageKey(K key) {
		activeImageKey = key;
		if (key != null) {
			part.getPersistedState().put(IMAGE_KEY_STATE, serializeImageKey(key));
		}
	}

	private void show() {
		if (image != null) {
			image.dispose();
			image = null;
		}
		Optional<String> path = activeMetadata == null || activeImageKey == null ? Optional.empty()
				: getImageFilePath(activeMetadata, activeImageKey);
		try {
			image = path.map(p -> new Image(parent.getDisplay(), p)).orElse(null);
		} catch (SWTException e) {
			image = null;
		}
		if (image == null) {
			imageLabel.setImage(null);
			imageLabel.setText("No image");
		} else {
			imageLabel.setImage(image);
		}
		boolean navigable = isNextPrevEnabled(activeMetadata, activeImageKey);
		previous.setEnabled(navigable);
		next.setEnabled(navigable);
		parent.layout(true, true);
	}

	protected void fillStatusLine(Composite statusLine) {
	}

	protected abstract String serializeImageKey(K imageKey);

	protected abstract Optional<K> restoreImageKey(String serializedKey);

	protected abstract void metadataChanged(M activeMetadata);

	protected abstract Optional<K> getFirstImageKey(M activeMetadata);

	protected abstract boolean isNextPrevEnabled(M activeMetadata, K activeImageKey);

	protected abstract K getNextPrevImageKey(M activeMetadata, K activeImageKey, boolean next);

	protected abstract Optional<String> getImageFilePath(M activeMetadata, K activeImageKey);
}
