/* Stand-in of the ZenlaDex host: the application that loads the plug-in, and its start. */
package eu.zenladex.host;

import eu.zenladex.block.project.ProjectUtils;
import eu.zenladex.grapheme.standalone.SimpleProjectSection;
import eu.zenladex.grapheme.standalone.internal.FileColumnSettingsExtension;
import eu.zenladex.grapheme.standalone.internal.GraphemeBlock;
import eu.zenladex.grapheme.standalone.internal.metadata.images.ImageIndexer;
import eu.zenladex.grapheme.standalone.internal.metadata.images.view.ImageMetadataEditorFactory;
import eu.zenladex.grapheme.standalone.internal.metadata.summary.SummaryMetadataIndexer;
import eu.zenladex.grapher.GrapherBlock;
import eu.zenladex.gui.perspective.AProjectSection;
import eu.zenladex.gui.perspective.IWelcomeStub;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.ITableManager;
import eu.zenladex.gui.tables.ITableViewerExtension;
import eu.zenladex.gui.tables.TableManager;
import eu.zenladex.gui.tables.metadata.AMetadataIndexerExtension;
import eu.zenladex.gui.tables.metadata.IMetadataPart;
import eu.zenladex.utils.BooleanReference;
import eu.zenladex.utils.ApplicationContextUtil;
import eu.zenladex.utils.DisposableChain;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.Command;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.tabdata.ColumnType;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.Table;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.IParameterValues;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.commands.CommandServiceAddon;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.model.application.MAddon;
import org.eclipse.e4.ui.model.application.MApplicationElement;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.model.application.commands.MHandler;
import org.eclipse.e4.ui.model.application.commands.impl.CommandsPackageImpl;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.descriptor.basic.impl.BasicPackageImpl;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarContribution;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.MenuPackageImpl;
import org.eclipse.e4.ui.model.fragment.MModelFragment;
import org.eclipse.e4.ui.model.fragment.MModelFragments;
import org.eclipse.e4.ui.model.fragment.impl.FragmentPackageImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts the OSGi framework, loads the plug-in's model fragment and shows the welcome window; a
 * project then opens in the main window: the tables, the toolbar and the parts.
 */
public class ZenlaDexHost {
	/** What the host reads from its extension points: indexer extensions by metadata type. */
	public static final Map<String, Class<? extends AMetadataIndexerExtension>> INDEXERS = Map.of(
			"SUMMARY", SummaryMetadataIndexer.class, "IMAGES", ImageIndexer.class);
	public static final Class<? extends AProjectSection> WELCOME_SECTION = SimpleProjectSection.class;
	public static final List<Class<? extends ITableViewerExtension.IColumnExtension>> COLUMN_EXTENSIONS = List.of(
			FileColumnSettingsExtension.class);
	public static final List<Class<? extends IMetadataPart.Factory>> METADATA_PART_FACTORIES = List.of(
			ImageMetadataEditorFactory.class);

	public static final String MAIN_TOOLBAR = "eu.zenladex.gui.main.toolbar";
	public static final String METADATA_CREATE_COMMAND = "eu.zenladex.gui.tables.command.metadata.create";
	/** Widget data key holding a tool item's model id. */
	public static final String MODEL_ID = "modelId";
	private static final String MODEL_POINT = "org.eclipse.e4.workbench.model";

	private final Display display;
	private final List<Path> tableFiles;
	private final IEclipseContext appContext;
	private final ECommandService commandService;
	private final EHandlerService handlerService;
	private final SelectionService selectionService = new SelectionService();
	private final List<Object> addons = new ArrayList<>();
	private final List<MHandledToolItem> toolItems = new ArrayList<>();
	private final Map<String, MPartDescriptor> partDescriptors = new HashMap<>();
	private final Map<ToolItem, ParameterizedCommand> toolItemCommands = new LinkedHashMap<>();
	private IEclipseContext projectContext;
	private TableManager tableManager;
	private GraphemeBlock block;
	private Shell welcomeShell;
	private Shell mainShell;
	private CTabFolder tableFolder;
	private CTabFolder partFolder;

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework(Files.createTempDirectory("zenladex-osgi"));
		Display display = new Display();
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			try {
				ZenlaDexHost host = new ZenlaDexHost(display, Arrays.stream(args).map(Paths::get).collect(Collectors.toList()));
				host.showWelcome();
				while (display.getShells().length > 0) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
				host.shutdown();
			} catch (Exception e) {
				ErrorReport.report(e);
			}
		});
		display.dispose();
		framework.stop();
		System.exit(0);
	}

	/** Equinox through Atomos: every class-path entry with a bundle manifest becomes a bundle. */
	public static Framework startFramework(Path storage) throws Exception {
		Framework framework = Atomos.newAtomos().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, storage.toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		return framework;
	}

	public ZenlaDexHost(Display display, List<Path> tableFiles) throws Exception {
		this.display = display;
		this.tableFiles = tableFiles;
		appContext = EclipseContextFactory.create("application");
		appContext.set(Display.class, display);
		appContext.set(ESelectionService.class, selectionService);
		// Every call on this model service throws UnsupportedOperationException naming the method.
		// The e4 workbench's EModelService instead finds, clones and moves elements of a live
		// application model, so injected code that uses it works there but fails here.
		appContext.set(EModelService.class, (EModelService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EModelService.class }, (proxy, method, args) -> {
					throw new UnsupportedOperationException("The host has no application model: " + method.getName());
				}));
		ContextInjectionFactory.make(CommandServiceAddon.class, appContext);
		commandService = appContext.get(ECommandService.class);
		handlerService = appContext.get(EHandlerService.class);
		ApplicationContextUtil.setApplicationContext(appContext);

		Category category = commandService.defineCategory("eu.zenladex.gui.category", "ZenlaDex", null);
		commandService.defineCommand(OpenEditorHandler.COMMAND_ID, "Open Editor", null, category,
				new IParameter[] { parameter(OpenEditorHandler.EDITOR_ID), parameter(OpenEditorHandler.EDITOR_CONTENT),
						parameter(OpenEditorHandler.ACTIVATE_IT), parameter(OpenEditorHandler.FORCE_CREATE) });
		handlerService.activateHandler(OpenEditorHandler.COMMAND_ID, new OpenEditorHandler(this));
		commandService.defineCommand(METADATA_CREATE_COMMAND, "Open Metadata View", null, category, null);
		handlerService.activateHandler(METADATA_CREATE_COMMAND, new Object() {
			@Execute
			public void execute() {
				METADATA_PART_FACTORIES.forEach(f -> handlerService
						.executeHandler(ContextInjectionFactory.make(f, appContext).create(commandService)));
			}
		});
		loadFragments(category);
	}

	private static IParameter parameter(String id) {
		return new IParameter() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return id.substring(id.lastIndexOf('.') + 1);
			}

			@Override
			public IParameterValues getValues() {
				return Map::of;
			}

			@Override
			public boolean isOptional() {
				return true;
			}
		};
	}

	/** Loads each model fragment that plug-ins register at org.eclipse.e4.workbench.model. */
	private void loadFragments(Category category) throws Exception {
		FragmentPackageImpl.init();
		ApplicationPackageImpl.init();
		CommandsPackageImpl.init();
		MenuPackageImpl.init();
		BasicPackageImpl.init();
		// The point is declared by the e4 workbench bundle, which does not resolve here.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry.getExtensionPoint(MODEL_POINT) == null) {
			registry.addContribution(new ByteArrayInputStream("<?xml version=\"1.0\"?><plugin><extension-point id=\"model\" name=\"Model\"/></plugin>"
					.getBytes(StandardCharsets.UTF_8)),
					ContributorFactorySimple.createContributor("org.eclipse.e4.workbench"), false, null, null,
					((ExtensionRegistry) registry).getTemporaryUserToken());
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(MODEL_POINT)) {
			URL url = Platform.getBundle(element.getContributor().getName()).getEntry(element.getAttribute("uri"));
			Resource resource = new E4XMIResourceFactory().createResource(URI.createURI(url.toString()));
			try (InputStream in = url.openStream()) {
				resource.load(in, null);
			}
			// The e4 workbench merges each fragment's elements into the application model under
			// the parent and feature the fragment names. This stub only picks out commands,
			// handlers, add-ons, part descriptors and the main toolbar's handled tool items, and
			// drops every other element, such as menus.
			List<MApplicationElement> elements = ((MModelFragments) resource.getContents().get(0)).getFragments().stream()
					.map(MModelFragment::getElements).flatMap(List::stream).collect(Collectors.toList());
			for (MApplicationElement e : elements) {
				if (e instanceof MCommand) {
					commandService.defineCommand(e.getElementId(), ((MCommand) e).getCommandName(), null, category, null);
				}
			}
			for (MApplicationElement e : elements) {
				if (e instanceof MHandler) {
					handlerService.activateHandler(((MHandler) e).getCommand().getElementId(),
							ContextInjectionFactory.make(loadClass(((MHandler) e).getContributionURI()), appContext));
				} else if (e instanceof MAddon) {
					addons.add(ContextInjectionFactory.make(loadClass(((MAddon) e).getContributionURI()), appContext));
				} else if (e instanceof MPartDescriptor) {
					partDescriptors.put(e.getElementId(), (MPartDescriptor) e);
				} else if (e instanceof MToolBarContribution && MAIN_TOOLBAR.equals(((MToolBarContribution) e).getParentId())) {
					for (MToolBarElement item : ((MToolBarContribution) e).getChildren()) {
						if (item instanceof MHandledToolItem) {
							toolItems.add((MHandledToolItem) item);
						}
					}
				}
			}
		}
	}

	/** The class of a bundleclass://bundle/class URI. */
	private static Class<?> loadClass(String contributionUri) throws ClassNotFoundException {
		// The bundle named in the bundleclass URI is ignored and the class goes through the host's
		// own class loader, whereas the e4 workbench loads it from that bundle. A class that is
		// visible only inside its bundle is therefore not found here.
		return Class.forName(contributionUri.substring(contributionUri.lastIndexOf('/') + 1));
	}

	public IEclipseContext getAppContext() {
		return appContext;
	}

	public void showWelcome() throws Exception {
		welcomeShell = new Shell(display);
		welcomeShell.setText("ZenlaDex - Welcome");
		welcomeShell.setLayout(new GridLayout(1, false));
		WELCOME_SECTION.getConstructor().newInstance().buildProjectSection(welcomeShell, new IWelcomeStub() {
			@Override
			public void newProject() {
				run(() -> ZenlaDexHost.this.openProject(tableFiles, null));
			}

			@Override
			public void openProject() {
				FileDialog dialog = new FileDialog(welcomeShell, SWT.OPEN);
				dialog.setText("Open an Existing Project");
				Optional.ofNullable(dialog.open()).ifPresent(file -> run(() -> openProjectFile(Paths.get(file))));
			}
		}, () -> display.getSystemColor(SWT.COLOR_DARK_BLUE));
		welcomeShell.setSize(420, 300);
		welcomeShell.open();
	}

	public Shell getWelcomeShell() {
		return welcomeShell;
	}

	/** Opens a project saved by {@link #saveProject(Path)}, with the tables it names. */
	public void openProjectFile(Path file) throws Exception {
		Command state = Command.read(file);
		ICommand tables = state.getSubCmdByName("TABLES");
		openProject(tables == null ? tableFiles
				: Arrays.stream(tables.getPropertyValueByName("files", new String[0])).map(Paths::get).collect(Collectors.toList()),
				state);
	}

	/** A project of these tables; the saved state, if any, goes to its blocks. */
	public void openProject(List<Path> files, ICommand savedState) throws Exception {
		projectContext = appContext.createChild("project");
		tableManager = new TableManager(projectContext, INDEXERS);
		for (Path file : files) {
			tableManager.addTable(Table.readCsv(file));
		}
		projectContext.set(ITableManager.class, tableManager);
		projectContext.set(GrapherBlock.class, new GrapherBlock());
		if (savedState != null) {
			projectContext.set(ICommand.class, savedState);
		}
		ProjectUtils.setProjectContext(projectContext);
		projectContext.activate();
		block = ContextInjectionFactory.make(GraphemeBlock.class, projectContext);
		projectContext.set(GraphemeBlock.class, block);
		if (welcomeShell != null) {
			welcomeShell.dispose();
		}
		openMainWindow();
	}

	public GraphemeBlock getBlock() {
		return block;
	}

	public TableManager getTableManager() {
		return tableManager;
	}

	public void saveProject(Path file) throws Exception {
		Command state = new Command("PROJECT", null);
		Command tables = (Command) eu.zenladex.utils.serialize.ICmdCreator.singleton.newCommand(state, "TABLES", null);
		tables.addProperty(new Command.Property("files", tableManager.getTables().stream()
				.map(t -> ((Table) t.getTableData()).getSource().toAbsolutePath().toString()).toArray(String[]::new)));
		block.save(true, state, new NullProgressMonitor());
		state.write(file);
	}

	public void closeProject() {
		block.dispose();
		projectContext.dispose();
		ProjectUtils.setProjectContext(null);
		block = null;
		tableManager = null;
	}

	/** Disposes the add-ons and the application context. */
	public void shutdown() {
		if (block != null) {
			closeProject();
		}
		addons.forEach(a -> ContextInjectionFactory.uninject(a, appContext));
		appContext.dispose();
	}

	private void openMainWindow() {
		mainShell = new Shell(display);
		mainShell.setText("ZenlaDex");
		mainShell.setLayout(new GridLayout(1, false));
		appContext.set("activeShell", mainShell);
		ToolBar toolBar = new ToolBar(mainShell, SWT.FLAT | SWT.WRAP);
		toolItemCommands.clear();
		toolBar.setData(MODEL_ID, MAIN_TOOLBAR);
		for (MHandledToolItem modelItem : toolItems) {
			ToolItem item = new ToolItem(toolBar, SWT.PUSH);
			item.setData(MODEL_ID, modelItem.getElementId());
			item.setText(Optional.ofNullable(modelItem.getLabel()).orElse(modelItem.getCommand().getCommandName()));
			item.setToolTipText(modelItem.getTooltip());
			// The command is created with no parameters, unlike the e4 workbench's handled tool
			// items, which pass the parameters set on the model item. A handler that needs a
			// parameter gets none when run from this toolbar.
			ParameterizedCommand command = commandService.createCommand(modelItem.getCommand().getElementId(), null);
			toolItemCommands.put(item, command);
			item.addListener(SWT.Selection, e -> {
				handlerService.executeHandler(command);
				updateToolItems();
			});
		}
		new ToolItem(toolBar, SWT.SEPARATOR);
		ToolItem highlight = new ToolItem(toolBar, SWT.CHECK);
		highlight.setText("Highlight");
		BooleanReference highlightRef = tableManager.getSynchronizationReference().getHighlightEnabledRef();
		highlight.addListener(SWT.Selection, e -> highlightRef.setValue(highlight.getSelection()));
		toolItem(toolBar, "Save", () -> {
			FileDialog dialog = new FileDialog(mainShell, SWT.SAVE);
			dialog.setText("Save Project");
			String file = dialog.open();
			if (file != null) {
				saveProject(Paths.get(file));
			}
		});
		toolItem(toolBar, "Add Table", () -> {
			FileDialog dialog = new FileDialog(mainShell, SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.csv" });
			String file = dialog.open();
			if (file != null) {
				showTable(tableManager.addTable(Table.readCsv(Paths.get(file))));
			}
		});
		toolItem(toolBar, "Remove Table", () -> Optional.ofNullable(tableFolder.getSelection()).ifPresent(item -> {
			tableManager.removeTable((IGuiTable) item.getData());
			item.dispose();
		}));

		SashForm sash = new SashForm(mainShell, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableFolder = new CTabFolder(sash, SWT.BORDER);
		partFolder = new CTabFolder(sash, SWT.BORDER);
		tableManager.getTables().forEach(this::showTable);
		if (tableFolder.getItemCount() > 0) {
			tableFolder.setSelection(0);
		}
		updateToolItems();
		mainShell.addListener(SWT.Dispose, e -> closeProject());
		mainShell.setSize(1100, 650);
		mainShell.open();
	}

	public Shell getMainShell() {
		return mainShell;
	}

	private void toolItem(ToolBar toolBar, String text, ThrowingRunnable action) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> run(action));
	}

	/** Enables each model tool item whose command can run now. */
	private void updateToolItems() {
		// Enablement is checked again only when the main window opens and after a model tool item
		// is clicked. The e4 workbench also refreshes it on its enablement update requests, so
		// here an item can keep a stale state until the next click.
		toolItemCommands.forEach((item, command) -> item.setEnabled(handlerService.canExecute(command)));
	}

	private void showTable(IGuiTable guiTable) {
		CTabItem tab = new CTabItem(tableFolder, SWT.NONE);
		tab.setText(guiTable.getName());
		tab.setData(guiTable);
		Table table = (Table) guiTable.getTableData();
		DisposableChain disposables = new DisposableChain();
		tab.addListener(SWT.Dispose, e -> disposables.dispose());
		List<ITableViewerExtension.IColumnExtension> extensions = new ArrayList<>();
		for (Class<? extends ITableViewerExtension.IColumnExtension> extensionClass : COLUMN_EXTENSIONS) {
			try {
				extensions.add(extensionClass.getConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				ErrorReport.report(e);
			}
		}
		disposables.addElementToDispose(() -> extensions.forEach(ITableViewerExtension.IColumnExtension::dispose));
		TableViewer[] viewer = { fillTableTab(tab, table, extensions, disposables) };
		eu.zenladex.utils.tabdata.ITableListener listener = update -> {
			if (tab.isDisposed()) {
				return;
			}
			if (update.getType() == 0) {
				viewer[0].refresh();
			} else {
				viewer[0] = fillTableTab(tab, table, extensions, disposables);
			}
		};
		table.registerListener(listener);
		disposables.addElementToDispose(() -> table.removeListener(listener));
	}

	private TableViewer fillTableTab(CTabItem tab, Table table, List<ITableViewerExtension.IColumnExtension> extensions,
			DisposableChain disposables) {
		if (tab.getControl() != null) {
			tab.getControl().dispose();
		}
		Composite composite = new Composite(tableFolder, SWT.NONE);
		composite.setLayout(new FillLayout());
		TableViewer viewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		TableViewerColumn idColumn = new TableViewerColumn(viewer, SWT.NONE);
		idColumn.getColumn().setText("#");
		idColumn.getColumn().setWidth(40);
		idColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return String.valueOf(((Row) element).getId());
			}
		});
		extensions.forEach(ext -> ext.init(table, mainShell, viewer, idColumn.getColumn(), Optional.<TableColumn>empty(),
				disposables, new BooleanReference(), new BooleanReference()));
		for (IColumn<?> column : table.getColumns()) {
			TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
			viewerColumn.getColumn().setText(column.getName());
			viewerColumn.getColumn().setWidth(120);
			viewerColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return Optional.ofNullable(table.get((Row) element, column)).map(String::valueOf).orElse("");
				}
			});
			viewerColumn.setEditingSupport(new EditingSupport(viewer) {
				private CellEditor editor;

				@Override
				protected CellEditor getCellEditor(Object element) {
					if (editor == null) {
						editor = new TextCellEditor(viewer.getTable());
					}
					return editor;
				}

				@Override
				protected boolean canEdit(Object element) {
					return true;
				}

				@Override
				protected Object getValue(Object element) {
					return Optional.ofNullable(table.get((Row) element, column)).map(String::valueOf).orElse("");
				}

				@Override
				protected void setValue(Object element, Object value) {
					try {
						table.set((Row) element, column, ColumnType.getType(column.getKind()).parse((String) value));
					} catch (RuntimeException e) {
						ErrorReport.report("Not a " + column.getKind().getSimpleName() + ": " + value);
					}
				}
			});
			viewerColumn.getColumn().addListener(SWT.Selection, e -> {
				Optional.ofNullable(viewer.getTable().getMenu()).ifPresent(Menu::dispose);
				MenuManager manager = createColumnMenu(table, column, extensions);
				viewer.getTable().setMenu(manager.createContextMenu(viewer.getTable()));
				manager.update(true);
				viewer.getTable().getMenu().setVisible(true);
			});
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setInput(table.getRows());
		viewer.addSelectionChangedListener(e -> selectionService.setSelection(e.getStructuredSelection().getFirstElement()));
		tab.setControl(composite);
		return viewer;
	}

	/** The column header's menu: the column extensions' actions on the column, and Delete Column. */
	public static MenuManager createColumnMenu(Table table, IColumn<?> column,
			List<ITableViewerExtension.IColumnExtension> extensions) {
		MenuManager menu = new MenuManager();
		for (ITableViewerExtension.IColumnExtension extension : extensions) {
			extension.notifyChangedColumn(column);
			extension.getMenuActions().forEach(menu::add);
		}
		menu.add(new Action("Delete Column") {
			@Override
			public void run() {
				table.removeColumn(column);
			}
		});
		return menu;
	}

	/** Opens a part of the descriptor beside the tables; an open one is shown again unless a new one is forced. */
	public MPart openPart(String descriptorId, boolean forceCreate, boolean activate) {
		if (!forceCreate) {
			for (CTabItem item : partFolder.getItems()) {
				if (((MPart) item.getData()).getElementId().equals(descriptorId)) {
					partFolder.setSelection(item);
					return (MPart) item.getData();
				}
			}
		}
		MPartDescriptor descriptor = partDescriptors.get(descriptorId);
		// Only the label and contribution URI are copied from the descriptor, while the e4
		// workbench's EPartService.createPart also carries over its tags, icon, tooltip, menus and
		// handlers.
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setElementId(descriptorId);
		part.setLabel(descriptor.getLabel());
		part.setContributionURI(descriptor.getContributionURI());
		CTabItem item = new CTabItem(partFolder, SWT.CLOSE);
		item.setText(descriptor.getLabel());
		item.setData(part);
		Composite composite = new Composite(partFolder, SWT.NONE);
		item.setControl(composite);
		IEclipseContext partContext = projectContext.createChild(descriptorId);
		partContext.set(MPart.class, part);
		partContext.set(Composite.class, composite);
		part.setContext(partContext);
		try {
			part.setObject(ContextInjectionFactory.make(loadClass(descriptor.getContributionURI()), partContext));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		item.addListener(SWT.Dispose, e -> partContext.dispose());
		if (activate) {
			partFolder.setSelection(item);
		}
		return part;
	}

	public CTabFolder getPartFolder() {
		return partFolder;
	}

	public CTabFolder getTableFolder() {
		return tableFolder;
	}

	private void run(ThrowingRunnable action) {
		try {
			action.run();
		} catch (Exception e) {
			ErrorReport.report(e);
		}
	}

	@FunctionalInterface
	private interface ThrowingRunnable {
		void run() throws Exception;
	}
}
