/*
 * Base class for the UI tests. It starts the framework and one SWT Display for the whole JVM,
 * writes CSV tables into a fresh folder for each test, and opens them as a project in a
 * ZenlaDexHost. Subclasses first call open or openSampleProject. They then reach tables, rows and
 * columns by name through the host's table manager, and drive widgets by finding them in the shell
 * tree and sending events to them. A modal dialog is handled by arming whenOpen before the click
 * that opens it. A failure inside the dialog is kept and rethrown by closeHost after the shells
 * are disposed and the host is shut down.
 */
package eu.zenladex.grapheme.standalone;

import eu.zenladex.grapheme.standalone.internal.metadata.GraphemeIndexingRule;
import eu.zenladex.grapheme.standalone.internal.metadata.IndexKey;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.host.ZenlaDexHost;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.Table;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

/** Starts the program as its start does, on tables written for each test. */
public abstract class HostFixture {
	/**
	 * Created once by display() and never disposed here, so every test and subclass runs on the
	 * same Display.
	 */
	protected static Display display;

	/**
	 * JUnit gives each test a new folder, so tests can reuse file names such as samples.csv.
	 */
	@TempDir
	protected Path dir;

	protected ZenlaDexHost host;

	/**
	 * Realm.setDefault is protected, so it can only be reached from a subclass; this private class
	 * is used only through its static install method and is never instantiated.
	 */
	private static class DefaultRealm extends Realm {
		static void install(Realm realm) {
			setDefault(realm);
		}

		@Override
		public boolean isCurrent() {
			return false;
		}
	}

	/**
	 * The method is synchronized and checks for null, so the framework start and the Display
	 * creation happen only on the first call.
	 */
	protected static synchronized Display display() throws Exception {
		if (display == null) {
			ZenlaDexHost.startFramework(Files.createTempDirectory("zenladex-test-osgi"));
			display = new Display();
			// Data binding in the dialogs needs a default realm, so the Display's realm becomes
			// the default.
			DefaultRealm.install(DisplayRealm.getRealm(display));
		}
		return display;
	}

	/**
	 * The first line carries name:TYPE pairs. For example, csv("notes", "text:STRING", "x") gives
	 * a one-column table with one row.
	 */
	protected Path csv(String name, String... lines) throws Exception {
		return Files.write(dir.resolve(name + ".csv"), Arrays.asList(lines));
	}

	/** samples (sample, value), weights (id, weight) and notes (text), as a new project. */
	protected ZenlaDexHost openSampleProject() throws Exception {
		return open(csv("samples", "sample:STRING,value:DOUBLE", "A,1.5", "B,2.5", "A,3.0"),
				csv("weights", "id:STRING,weight:INTEGER", "A,10", "C,30"), csv("notes", "text:STRING", "x"));
	}

	protected ZenlaDexHost open(Path... tables) throws Exception {
		// The host is kept in the field so closeHost can shut it down.
		host = new ZenlaDexHost(display(), List.of(tables));
		host.openProject(List.of(tables), null);
		return host;
	}

	@AfterEach
	void closeHost() throws Throwable {
		// Every shell is disposed first, so no window from this test stays open on the shared
		// Display.
		for (Shell shell : display.getShells()) {
			shell.dispose();
		}
		if (host != null) {
			host.shutdown();
		}
		// The field is cleared before rethrowing, so a dialog failure is reported only for the
		// test that caused it.
		Throwable failure = dialogFailure;
		dialogFailure = null;
		if (failure != null) {
			throw failure;
		}
	}

	protected Table table(String name) {
		return (Table) host.getTableManager().getTableByName(name).getTableData();
	}

	protected IGuiTable guiTable(String name) {
		return host.getTableManager().getTableByName(name);
	}

	/**
	 * Ids count from 1: row("samples", 1) is element 0 of the rows list.
	 */
	protected Row row(String table, int id) {
		return table(table).getRows().get(id - 1);
	}

	protected IColumn<?> column(String table, String name) {
		return table(table).getColumn(name);
	}

	/** A rule with one String key "sample", weights.id mapped to it explicitly. */
	protected GraphemeIndexingRule sampleRule(ITable... unindexed) {
		IndexKey key = new IndexKey("sample", String.class);
		Multimap<IndexKey, IColumn<?>> mappings = HashMultimap.create();
		mappings.put(key, column("weights", "id"));
		return new GraphemeIndexingRule(List.of(key), mappings, Set.of(unindexed));
	}

	/**
	 * Set from whenOpen's timer on the UI thread and read and cleared by closeHost.
	 */
	private static Throwable dialogFailure;

	/** Runs the action on the dialog of that type once it is open; the caller then opens it. */
	protected static <T extends Window> void whenOpen(Class<T> type, Consumer<T> action) {
		// Polls every 50 ms. Timers run only while the event loop dispatches, which the dialog's
		// own modal loop does once the caller opens it.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// JFace stores the Window as its shell's data, so the dialog object is found
					// through the shell.
					if (type.isInstance(shell.getData()) && shell.isVisible()) {
						try {
							action.accept(type.cast(shell.getData()));
						} catch (Throwable failure) {
							dialogFailure = failure;
							type.cast(shell.getData()).close();
						}
						return;
					}
				}
				// No matching dialog yet: the timer is re-armed, with no limit.
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Searches depth first, in child order, and includes root itself, so get(0) is the first match
	 * in the tree.
	 */
	protected static <T extends Widget> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** The main window's tool item of that model id. */
	protected ToolItem toolItem(String id) {
		// Searches only the first tool bar, and get throws NoSuchElementException if no item has
		// that id.
		return Arrays.stream(find(host.getMainShell(), ToolBar.class).get(0).getItems())
				.filter(item -> id.equals(item.getData(ZenlaDexHost.MODEL_ID))).findFirst().get();
	}

	/** The button of a dialog whose text, less mnemonics, or tool tip is that. */
	protected static Button button(Shell shell, String text) {
		// The ampersand is removed so a text written with a mnemonic marker still matches;
		// matching the tool tip finds buttons that show only an icon.
		return find(shell, Button.class).stream().filter(b -> text.equals(b.getText().replace("&", ""))
				|| text.equals(b.getToolTipText())).findFirst().get();
	}

	protected static void click(Widget widget) {
		// The event goes straight to the listeners. A check item's or check box's selection is not
		// flipped by it, so tests set that state first.
		widget.notifyListeners(SWT.Selection, new Event());
	}
}
